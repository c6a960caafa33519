/*
 * Shared constants: result codes, permission groups handed to getPermission, timing values, and
 * the two local file locations used by the camera and OCR flows.
 */
package com.ixlafen.bigdata.smallhotel.constant;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * 用来定义常变量的类
 */
public class BaseConst {


    public static final int ResultOK = 1;
    public static final int ResultLogin = -100;
    public static final int ResultError = 0;
    public static final int ResultCode = 1;
    /**
     * Passed to getPermission by openCamera and openIdcardCamera; all three entries must be
     * granted.
     */
    public static final String[] TackPhotoPermissions = new String[]{  // 拍照所需权限
            WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE,
            CAMERA};
    public static final String[] ScanEncodePermissions = new String[]{  // 扫描二维码权限
            CAMERA};
    public static final int loadList = 2001; //联网加载列表

    /**
     * These are not final, so any code can change them at runtime.
     */
    public static int outTime = 20000; // 超时时间 单位毫秒
    public static int pageNum = 20;
    public static long ConnectTime = 1000; // 发起请求间隔时间
    public static long ClickDurTime = 500; // 单击间隔事件时间

    /**
     * 得到sd卡上应用目录的绝对路径
     */
    public static String getSdPath() {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The path ends with a slash, so callers append a bare file name directly.
        sd += "/smallhotel/" ;
        return sd;
    }


    public static File getSaveFile(Context context) {
        // Always the same file in internal storage, so each capture overwrites the one before; the
        // OCR camera writes it, and recIDCard and upIdCardImg read it.
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
