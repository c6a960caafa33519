/*
 * Permission base that keeps BaseActivity's all-or-nothing grant rule but has no layout or handler
 * setup. getPermission checks the grants and asks the system with the fixed request code 100 only
 * when one is missing. onRequestPermissionsResult then calls the no-argument askPermissionSuc once
 * every entry is granted. mContext is set to the activity in onCreate.
 */
package com.ixlafen.bigdata.smallhotel.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * 权限申请回调基类
 */
public abstract class BasePermissionActivity extends AppCompatActivity {

    /**
     * Null until onCreate runs; subclasses read it only after calling super.onCreate.
     */
    protected Context mContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every entry must be granted. requestCode is not passed on, since every request from this
        // class uses 100.
        boolean isAllGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        // Empty grantResults count as denied and show the toast.
        if (isAllGranted){
            askPermissionSuc();
        }else {
            Toast.makeText(this, "权限没有开启", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限获取成功后要做的事
     */
    protected abstract void askPermissionSuc();

    /**
     * 去询问权限
     */
    protected boolean getPermission(Activity activity, String[] permissions) {
        // Returns true at once if all are held; otherwise the answer arrives later through
        // onRequestPermissionsResult.
        boolean isAllGranted = checkPermission(activity,permissions);
        if (!isAllGranted) {
            ActivityCompat.requestPermissions(activity, permissions, 100);
        }
        return isAllGranted;
    }

    /**
     * 判断是否已拥有所有权限
     *
     */
    protected boolean checkPermission(Activity activity, String[] permissions) {
        // An empty permissions array returns true; every entry is checked.
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)!= PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        return isAllGranted;
    }
}
