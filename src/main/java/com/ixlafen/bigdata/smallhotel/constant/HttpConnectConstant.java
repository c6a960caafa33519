package com.ixlafen.bigdata.smallhotel.constant;

/**
 * <Pre> 一些常用静态常量写在这里,比如一些每次请求必然要使用的参数，
 * 用户信息等,这样方便于保持，比如每次请求必须的参数可能会发生变动，而公用请求功能不常变，因此可以在这里统一修改
 *
 */
public class HttpConnectConstant {
    /**
     * The two server bases; the system properties smallhotel.api and smallhotel.host point them
     * elsewhere (tests and tries use the stand-in service on 127.0.0.1).
     */
    private static final String URL = System.getProperty("smallhotel.api", "http://203.0.113.10:8070/small_hotel_api");
    private static final String HOST = System.getProperty("smallhotel.host", "https://hotel-service.example");


    /**
     * Also used for the token cookie and the cookie lookup in MainWebViewActivity, so the page and
     * the cookie share this URL.
     */
    public static String WEB_URL = HOST + "/mobileHotelUser/login?service=/hotel/toStatus";
    /**
     * The caller appends the current version string after the trailing version=.
     */
    public static String Refresh_URL = HOST + "/version/info?version=";

    public static final String GET_AD_IMG_URL = URL + "/testApi/adminAppLaunchManagementAPI/getAppLaunchData";

    public static final String BaseURL = HOST;
    public static final String UpImgUrl = BaseURL + "/file/upload"; // 上传图片接口
    public static final String UpIdcardImgUrl = BaseURL + "/file/uploadcard"; // 上传身份证图片接口
}
