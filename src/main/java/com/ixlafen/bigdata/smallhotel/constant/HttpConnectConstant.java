package com.ixlafen.bigdata.smallhotel.constant;

/**
 * <Pre> 一些常用静态常量写在这里,比如一些每次请求必然要使用的参数，
 * 用户信息等,这样方便于保持，比如每次请求必须的参数可能会发生变动，而公用请求功能不常变，因此可以在这里统一修改
 *
 */
public class HttpConnectConstant {
    private static final String URL = "http://203.0.113.10:8070/small_hotel_api";


    /**
     * Also used for the token cookie and the cookie lookup in MainWebViewActivity, so the page and
     * the cookie share this URL.
     */
    public static String WEB_URL = "https://hotel-service.example" + "/mobileHotelUser/login?service=/hotel/toStatus";
    /**
     * The caller appends the current version string after the trailing version=.
     */
    public static String Refresh_URL = "https://hotel-service.example" + "/version/info?version=";

    public static final String GET_AD_IMG_URL = URL + "/testApi/adminAppLaunchManagementAPI/getAppLaunchData";

    public static final String BaseURL = "https://hotel-service.example";
    public static final String UpImgUrl = BaseURL + "/file/upload"; // 上传图片接口
    public static final String UpIdcardImgUrl = BaseURL + "/file/uploadcard"; // 上传身份证图片接口
}
