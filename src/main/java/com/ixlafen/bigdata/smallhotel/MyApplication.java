/*
 * Keeps the application context in a static field when the app starts, so code without its own
 * Context can read it through getContext.
 */
package com.ixlafen.bigdata.smallhotel;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * 全局的应用上下文，AdPreferenceManager 和 ToastUtil 都从这里取
     */
    public static Context getContext() {
        // Null until onCreate has run.
        return context;
    }
}
