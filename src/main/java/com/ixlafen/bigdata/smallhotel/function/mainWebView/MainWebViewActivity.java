/*
 * Hosts the app's web page in an AgentWeb view and links it to native features through the
 * AndroidMethod object, exposed to JavaScript as android. Calls from the page start native flows:
 * ID card reading with the OCR camera, photo capture, QR scanning and cookie sync. Each camera or
 * scan flow first goes through BaseActivity.getPermission and, if a grant is missing, resumes in
 * askPermissionSuc with the same request code. Results return in onActivityResult, where ID images
 * go to OCR and are uploaded, and photos are turned into Base64 on a worker thread and posted
 * through httpUtils. Upload replies reach onSuccess or onFail with the request code as code, and
 * onSuccess hands the image URL back to the page and deletes the local file named by imagePath.
 */
package com.ixlafen.bigdata.smallhotel.function.mainWebView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.ixlafen.bigdata.smallhotel.Interface.PublicCallBack;
import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.base.BaseActivity;
import com.ixlafen.bigdata.smallhotel.bean.ImgResult;
import com.ixlafen.bigdata.smallhotel.constant.BaseConst;
import com.ixlafen.bigdata.smallhotel.constant.HttpConnectConstant;
import com.ixlafen.bigdata.smallhotel.utils.DownLoad.DownRefreshUtil;
import com.ixlafen.bigdata.smallhotel.utils.FIleUtils;
import com.ixlafen.bigdata.smallhotel.utils.FileProvider7;
import com.ixlafen.bigdata.smallhotel.utils.HttpUtils;
import com.ixlafen.bigdata.smallhotel.utils.LogUtil;
import com.ixlafen.bigdata.smallhotel.utils.PhotoUtils;
import com.ixlafen.bigdata.smallhotel.utils.SystemUtil;
import com.ixlafen.bigdata.smallhotel.utils.ToastUtil;
import com.ixlafen.bigdata.smallhotel.widget.IdCardDialogNew;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MainWebViewActivity extends BaseActivity implements PublicCallBack<ImgResult> {
    private AgentWeb agentWeb;
    /**
     * These are kept apart from 0, 1 and 2, which onActivityResult treats as photo request codes.
     */
    private final int ACTIVITY_BACK_CODE_READ_ID = 1001;
    private final int ACTIVITY_BACK_ENCODE_RESULT = 1002;
    private LinearLayout mainLinearLayout;
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long lastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view gets the key first, for example to go back in page history; the exit logic
        // runs only when it declines.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        long curTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms end the process: presses at 0 and 1500 ms exit, while at
            // 0 and 2500 ms the second press only shows the hint again and restarts the window.
            if ((curTime - lastBackTime) < 2000) {
                System.exit(0);
            } else {
                showToast("再按一次退出");
                lastBackTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected int provideContentViewId() {
        return R.layout.activity_main_web_view;
    }

    @Override
    public void initView() {
        mainLinearLayout = findViewById(R.id.main);
        initWebView();
        LogUtil.e("版本号" + SystemUtil.getVersion(this));
        // The update check URL is the version endpoint with the current version appended.
        DownRefreshUtil.checkUpdate(this, HttpConnectConstant.Refresh_URL + SystemUtil.getVersion(this));
    }

    @Override
    public void initData() {
        // Runs after initView has created agentWeb, because onCreate calls initView first; the
        // page reaches these methods under the name android.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidMethod());
    }


    //webview提供给js调用的方法
    public class AndroidMethod {
        /**
         * Opens the OCR camera writing to getSaveFile; idType 1 asks for the front side and any
         * other value for the back, and onActivityResult reads contentType from the returned
         * intent to pick the OCR side.
         */
        @JavascriptInterface
        public void openReadIdView(int idType) {
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    BaseConst.getSaveFile(MainWebViewActivity.this).getAbsolutePath());
            intent.putExtra("nativeEnable",
                    true);
            intent.putExtra("nativeEnableManual",
                    true);
            if (idType == 1) {
                intent.putExtra("contentType", "IDCardFront");
            } else {
                intent.putExtra("contentType", "IDCardBack");
            }
            activity.startActivityForResult(intent, ACTIVITY_BACK_CODE_READ_ID);
        }

        @JavascriptInterface
        public void showIdcardSoft(String idCard) {
            // Shows the dialog over mainLinearLayout with the text the page passed in.
            IdCardDialogNew dialog = new IdCardDialogNew(MainWebViewActivity.this);
            dialog.show(mainLinearLayout, idCard);
        }

        @JavascriptInterface
        public void openCamera() {
            // Code 0 serves both as the permission request code and as the tackPhoto code, so
            // after a late grant askPermissionSuc calls tackPhoto(0).
            if (getPermission(MainWebViewActivity.this, BaseConst.TackPhotoPermissions, 0)) {
                tackPhoto(0);
            }
        }

        @JavascriptInterface
        public void openIdcardCamera(int side) {
            // side doubles as the request code, so the page is expected to pass 1 or 2;
            // askPermissionSuc and onActivityResult act only on 0, 1 and 2, and 1 or 2 uploads to
            // the ID card endpoint.
            if (getPermission(MainWebViewActivity.this, BaseConst.TackPhotoPermissions, side))
                tackPhoto(side);
        }

        @JavascriptInterface
        public void setToken(String token) {
            // Stores the token as a cookie for the page URL, so later loads of that page send it.
            AgentWebConfig.syncCookie(HttpConnectConstant.WEB_URL, "token=" + token);
        }

        @JavascriptInterface
        public void openEncodeCamera() {
            // Permission code 100 lets askPermissionSuc open the scanner after a late grant.
            if (getPermission(MainWebViewActivity.this, BaseConst.ScanEncodePermissions, 100)) {
                Intent intent = new Intent(activity, ScanEncodeActivity.class);
                startActivityForResult(intent, ACTIVITY_BACK_ENCODE_RESULT);
            }
        }

    }

    private void initWebView() {
        // The cookie is only checked for presence and logged; the page loads either way.
        String cookie = AgentWebConfig.getCookiesByUrl(HttpConnectConstant.WEB_URL);
        if (cookie != null) {
            LogUtil.e("cookie loaded");
        }
        agentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(mainLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .createAgentWeb()
                .ready()
                .go(HttpConnectConstant.WEB_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK is ignored, for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ACTIVITY_BACK_ENCODE_RESULT:
                String scanResult = intent.getStringExtra("result_string");
                LogUtil.e(scanResult + "*********");
                // 转义扫描结果，防止拼接进js字符串时被当作代码执行
                String escaped = scanResult == null ? null : scanResult.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // The escaped text goes inside single quotes with a space after it, so getScan
                // receives the value with one trailing space.
                agentWeb.getUrlLoader().loadUrl("javascript:getScan('" + escaped + " ')");
                break;
            case ACTIVITY_BACK_CODE_READ_ID:
                String contentType = intent.getStringExtra("contentType");
                LogUtil.e("-----" + contentType);
                // OCR and upload both use the same saved file; recIDCard is asynchronous and
                // upIdCardImg starts its own thread, so the two run side by side.
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front");
                        // Code 1 means front and 2 means back; onSuccess passes this code to the
                        // page as the side.
                        upIdCardImg(1, BaseConst.getSaveFile(getApplicationContext()).getAbsolutePath());

                    } else if ("IDCardBack".equals(contentType)) {
                        recIDCard("back");
                        upIdCardImg(2, BaseConst.getSaveFile(getApplicationContext()).getAbsolutePath());
                    }
                }
                break;
            // 0 is a plain photo from TackCameraActivity, whose file name comes back in the
            // intent; 1 and 2 are ID sides taken with the system camera into the imagePath and
            // imageUri set in tackPhoto.
            case 0:
            case 1:
            case 2:
                // If conversion fails, the thread below sends message 2 and handlMsg closes this
                // dialog.
                httpUtils.showProgress("上传中...");
                if (requestCode == 0) {
                    imagePath = intent.getStringExtra("filename");
                    imageUri = FileProvider7.getUriForFile(this, new File(imagePath));
                }
                // Base64 conversion and the post run off the main thread; the catch shows a toast
                // and sends what 2 to handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String base64 = PhotoUtils.getBase64FromUri(MainWebViewActivity.this, imageUri, imagePath);
                            Map<String, Object> params = new HashMap<>();
                            params.put("base64Img", base64);
                            httpUtils.setClass(ImgResult.class);
                            String url;
                            // 0 posts to the general image endpoint; 1 and 2 post to the ID card
                            // endpoint.
                            if (requestCode == 0)
                                url = HttpConnectConstant.UpImgUrl;
                            else
                                url = HttpConnectConstant.UpIdcardImgUrl;
                            // requestCode is passed along so that it returns as code in onSuccess
                            // or onFail.
                            httpUtils.postJson(requestCode, url,
                                    params, false, ".", MainWebViewActivity.this);
                        } catch (Exception e) {
                            showToast("转换图片出错");
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Uploads the given file to the ID card endpoint, using requestCode 1 or 2 as the reply code;
     * a missing file shows a toast and returns before any thread starts.
     */
    private void upIdCardImg(final int requestCode, final String file) {
        LogUtil.e("--lujing---" + file);
        // onSuccess deletes the uploaded file through imagePath.
        imagePath = file;
        final File f = new File(file);
        if (!f.exists()) {
            ToastUtil.show("文件不存在");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String base64 = PhotoUtils.getBase64FromUri(MainWebViewActivity.this, FileProvider7.getUriForFile(MainWebViewActivity.this, f), file);
                    Map<String, Object> params = new HashMap<>();
                    params.put("base64Img", base64);
                    httpUtils.setClass(ImgResult.class);

                    httpUtils.postJson(requestCode, HttpConnectConstant.UpIdcardImgUrl,
                            params, false, ".", MainWebViewActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();


    }

    /**
     * Set by tackPhoto, onActivityResult or upIdCardImg, then read by the upload thread and onSuccess.
     */
    String imagePath;
    /**
     * Reassigned only by tackPhoto and by the code 0 result, so upIdCardImg builds its own uri
     * instead of using this one.
     */
    Uri imageUri;

    /**
     * One shared instance; every upload thread calls setClass and postJson on it.
     */
    HttpUtils<ImgResult> httpUtils = new HttpUtils<>(this);

    @Override
    public void onSuccess(int code, ImgResult data) {
        switch (code) {
            case 0:
                agentWeb.getJsAccessEntrace().quickCallJs("getCameraImg", HttpConnectConstant.BaseURL + "/img/" + data.getPath());
                // Deletes whichever file imagePath names when the reply arrives.
                FIleUtils.delete(imagePath);
                break;
            case 1:
            case 2:
                agentWeb.getJsAccessEntrace().quickCallJs("getIdcardCameraImg", HttpConnectConstant.BaseURL + "/img/card/" + data.getPath(),
                        String.valueOf(code));
                FIleUtils.delete(imagePath);
                break;
        }
    }

    @Override
    public void onFail(int code, String msg) {
        // A failure only shows the message; the local file is kept.
        ToastUtil.show(msg);
    }

    @Override
    protected void handlMsg(int what) {
        super.handlMsg(what);
        // 2 is the what code the upload threads send when Base64 conversion fails.
        if (what == 2) {
            ToastUtil.show("图片转换异常...");
            httpUtils.dismissDialog();
        }
    }

    @Override
    protected void askPermissionSuc(int requestCode) {
        LogUtil.e("========" + requestCode);
        switch (requestCode) {
            case 0:
            case 1:
            case 2:
                tackPhoto(requestCode);
                break;
            case 100:
                Intent intent = new Intent(activity, ScanEncodeActivity.class);
                startActivityForResult(intent, ACTIVITY_BACK_ENCODE_RESULT);
                break;
        }
    }

    private void tackPhoto(int requestCode) {
        // The app folder is created before a camera writes into it.
        File file = new File(BaseConst.getSdPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        // Code 0 uses TackCameraActivity, which returns its own file name; 1 and 2 use the system
        // camera writing to a fixed file in the app folder, whose path stays in imagePath for the
        // upload and the later deletion.
        if (requestCode == 0) {
            Intent intent = new Intent(this, TackCameraActivity.class);
            startActivityForResult(intent, requestCode);
        } else {
            imagePath = BaseConst.getSdPath() + "qqqqq.jpg";
            imageUri = FileProvider7.getUriForFile(this, new File(imagePath));
            PhotoUtils.takePicture(this, imageUri, requestCode);
        }
    }

    /**
     * Sends the saved OCR camera file to OCR for the given side, "front" or "back".
     */
    private void recIDCard(String idCardSide) {
        File file = new File(BaseConst.getSdPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = BaseConst.getSaveFile(getApplicationContext()).getAbsolutePath();

        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(idCardSide);
        param.setDetectDirection(true);
        param.setImageQuality(20);
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // A null result sends nothing to the page; an exception while reading the fields
                // is printed and likewise sends nothing.
                if (result != null) {
                    try {
                        String idNo = result.getIdNumber().toString();
                        String name = result.getName().toString();
                        // The ID number first goes to javacalljswith through softClick, then the
                        // name and number go together to idCardInfo.
                        softClick(idNo);
                        agentWeb.getJsAccessEntrace().quickCallJs("idCardInfo", name, idNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(OCRError ocrError) {
                // On OCR failure the page still gets javacalljswith, with an empty string.
                softClick("");
                ToastUtil.show("识别身份证失败");
            }
        });
    }


    /**
     * 调用js函数 javacalljswith 传入身份证号
     */
    public void softClick(String idNo) {
        Log.e("softClick: ", idNo);
        agentWeb.getJsAccessEntrace().quickCallJs("javacalljswith", idNo);


    }


    @Override
    protected void onPause() {
        // Keeps the web view's pause and resume in step with the activity's own lifecycle.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }
}
