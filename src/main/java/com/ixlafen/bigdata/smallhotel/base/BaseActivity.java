/*
 * Abstract base for the app's activities. onCreate sets the layout from provideContentViewId,
 * stores this in activity, then calls initView before initData, so subclasses can rely on their
 * views existing when data loads. Permission requests go through getPermission, which asks the
 * system only when checkPermission finds a missing grant. The answer comes back in
 * onRequestPermissionsResult, which calls askPermissionSuc with the same request code only when
 * every entry is granted. A Handler shows toasts posted from any thread through showToast, then
 * passes each message's what code to handlMsg.
 */
package com.ixlafen.bigdata.smallhotel.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * activity基类,封装一些基本的方法
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds this; it is set in onCreate before initView, so it is null while the constructor runs.
     */
    public BaseActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that findViewById calls there find their views.
        setContentView(provideContentViewId());
        activity = this;
        initView();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result is checked, so when several permissions are asked together one denial
        // fails the request.
        boolean isAllGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        // An empty result array leaves isAllGranted false, so it shows the toast instead of
        // calling askPermissionSuc.
        if (isAllGranted){
            askPermissionSuc(requestCode);
        }else {
            Toast.makeText(this, "权限没有开启", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限获取成功后要做的事
     */
    protected abstract void askPermissionSuc(int requestCode);

    protected abstract int provideContentViewId();

    public abstract void initView();

    public abstract void initData();

    /**
     * 去询问权限
     */
    protected boolean getPermission(Activity activity, String[] permissions, int requestCode) {
        // Returns true when everything is already held, so the caller can act at once; otherwise
        // it starts the system request and returns false, and the work resumes in askPermissionSuc
        // with the same requestCode.
        boolean isAllGranted = checkPermission(activity, permissions);
        if (!isAllGranted) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return isAllGranted;
    }

    /**
     * 判断是否已拥有所有权限
     */
    protected boolean checkPermission(Activity activity, String[] permissions) {
        // Every entry is checked without stopping early; an empty array returns true.
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        return isAllGranted;
    }

    public BaseActivity() {
        super();
    }

    private final int HANDEL_MSG_SHOW_TOAST = 1;
    /**
     * Built while the activity is constructed, so handleMessage runs on that thread's looper; what
     * codes other than 1 skip the toast but still reach handlMsg.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDEL_MSG_SHOW_TOAST) {
                Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            handlMsg(msg.what);
        }
    };

    /**
     * Subclasses override this to react to handler messages. Only the what code is passed on, not
     * obj; what 1 (a toast from showToast) is shown before it.
     */
    protected void handlMsg(int what) {

    }
    public void showToast(final String msg) {
        // The new thread only posts the message; the toast is shown by handler on its own thread,
        // so showToast can be called from any thread, such as the upload threads in
        // MainWebViewActivity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.handler.obtainMessage(HANDEL_MSG_SHOW_TOAST, msg).sendToTarget();
            }
        }).start();
    }


}
