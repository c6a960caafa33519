/*
 * Wraps android.util.Log so error, debug and warning output can all be switched off with one
 * static flag; the one-argument methods use the fixed tags "e", "d" and "w".
 */
package com.ixlafen.bigdata.smallhotel.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Public and mutable, so any code can turn logging off at runtime.
     */
    public static boolean isDebug = true;

    public static void e(String msg) {
        if (isDebug) {
            Log.e("e",msg);
        }
    }

    public static void e(String tag,String msg) {
        if (isDebug) {
            Log.e(tag,msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d("d",msg);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w("w",msg);
        }
    }
}
