/*
 * Splash screen that shows the cached advertisement image, or a default, at once and then fetches
 * new ad data on a background HttpConnectThread. The reply comes back to mHandler as what 111.
 * getAdImgThreadBack stores the link, image and display seconds in AdPreferenceManager for the
 * next launch and runs a countdown on the skip view that opens MainWebViewActivity when it reaches
 * zero. A skip tap, a failed parse and the finished countdown all end in gotoMainActivity, and
 * skipFlag stops the countdown from opening it again after a skip.
 */
package com.ixlafen.bigdata.smallhotel.function.launch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.base.BaseActivity;
import com.ixlafen.bigdata.smallhotel.constant.HttpConnectConstant;
import com.ixlafen.bigdata.smallhotel.function.mainWebView.MainWebViewActivity;
import com.ixlafen.bigdata.smallhotel.manager.AdPreferenceManager;
import com.ixlafen.bigdata.smallhotel.thread.HttpConnectThread;
import com.ixlafen.bigdata.smallhotel.widget.CircleProgressBar;

import java.util.HashMap;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView adImg;
    private CircleProgressBar skipView;
    /**
     * Milliseconds left in the countdown; replaced in getAdImgThreadBack and lowered by 10 on each
     * tick.
     */
    private Integer timeLength = 3000;
    /**
     * Set by gotoMainActivity, so a countdown still running after a skip tap does not open the
     * main page a second time.
     */
    private boolean skipFlag = false;

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_launch;
    }

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adImg = findViewById(R.id.img_ad);
        skipView = findViewById(R.id.skip_view);
        skipView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 判断是否存在广告图片
        if (TextUtils.isEmpty(AdPreferenceManager.getBase64Img())) {
            adImg.setBackgroundResource(R.mipmap.img_default_launch);
        } else {
            // The cached string holds Base64 image bytes saved by getAdImgThreadBack on an earlier
            // launch.
            byte[] bitmapArray = Base64.decode(AdPreferenceManager.getBase64Img(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            adImg.setBackgroundDrawable(bitmapDrawable);
        }
        // 加载广告图片线程
        getAdImgThread();
    }

    /**
     * 跳转到主页面
     */
    private void gotoMainActivity() {
        // Set before finish so that a pending countdown tick sees it.
        skipFlag = true;
        startActivity(new Intent(LaunchActivity.this, MainWebViewActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_view:
                gotoMainActivity();
                break;
        }
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what 111 is handled; its obj is read as the response text.
                case 111:
                    getAdImgThreadBack(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void askPermissionSuc(int requestCode) {

    }

    /**
     * 获取广告图片
     */
    private void getAdImgThread() {
        HashMap<String, String> map = new HashMap<>();
        // The parameter map is empty; the reply is delivered to mHandler.
        HttpConnectThread httpConnectThread = new HttpConnectThread(HttpConnectConstant.GET_AD_IMG_URL, map, mHandler);
        httpConnectThread.start();
    }

    private void getAdImgThreadBack(String msg) {
        try {
            // Reads the seconds stored by the previous launch before this reply overwrites them,
            // so new timing takes effect on the next launch; for example, 3 stored gives 3000 ms.
            timeLength = AdPreferenceManager.getTimeLength() * 1000;
            skipView.setTotalProgress(timeLength);

            // Started once on a new thread; each run then reposts itself on BaseActivity's handler
            // every 10 ms, so later ticks run on that handler's thread. With 3000 it posts at
            // 3000, 2990 and so on down to 10, and the run that sees 0 opens the main page unless
            // skipFlag is set.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    skipView.setProgress(timeLength);
                    if (timeLength > 0) {
                        handler.postDelayed(this, 10);
                    } else {
                        if (!skipFlag) {
                            gotoMainActivity();
                        }
                    }
                    timeLength -= 10;
                }
            });

            // The countdown thread is built before this parse but started only after all three
            // values are stored, so bad JSON or a missing key skips it and goes to the catch.
            JSONObject jsonObject = new JSONObject(msg).getJSONObject("result");

            // 添加到sharepreference中
            AdPreferenceManager.setLink(jsonObject.getString("link"));
            AdPreferenceManager.setBase64Img(jsonObject.getString("img"));
            // timeLength arrives as text holding whole seconds; a non-numeric value throws into
            // the catch.
            AdPreferenceManager.setTimeLength(Integer.parseInt(jsonObject.getString("timeLength")));

            // 显示广告
            skipView.setVisibility(View.VISIBLE);
            thread.start();
        } catch (Exception e) {
            // On any failure the cache is cleared to an empty image with 3 seconds, so the next
            // launch shows the default image, and the main page opens at once.
            AdPreferenceManager.setLink("");
            AdPreferenceManager.setBase64Img("");
            AdPreferenceManager.setTimeLength(3);
            gotoMainActivity();
        }
    }
}
