/*
 * Stores a link, a time length and a Base64 image string in the private "ad_info" preferences file
 * and reads them back with defaults. Each setter commits synchronously, so a getter called
 * afterwards sees the new value.
 */
package com.ixlafen.bigdata.smallhotel.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlafen.bigdata.smallhotel.MyApplication;

public class AdPreferenceManager {

    /**
     * Opened lazily on first access and reused after that; MyApplication's context must be
     * available before the first call.
     */
    private static SharedPreferences sharedPreferences;

    private static SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = MyApplication.getContext().getSharedPreferences("ad_info", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    //存取方法
    public static void setLink(String link) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("link",link);
        // commit writes on the calling thread and blocks until the write finishes.
        editor.commit();
    }

    public static void setTimeLength(int timeLength) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt("timeLength", timeLength);
        editor.commit();
    }

    public static void setBase64Img(String base64Img) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("base64Img", base64Img);
        editor.commit();
    }

    public static String getLink() {
        // Returns an empty string rather than null when nothing has been stored.
        return getSharedPreferences().getString("link", "");
    }

    public static int getTimeLength() {
        // Defaults to 3 when nothing has been stored.
        return getSharedPreferences().getInt("timeLength", 3);
    }

    public static String getBase64Img() {
        return getSharedPreferences().getString("base64Img", "");
    }
}
