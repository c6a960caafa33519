/*
 * Chooses how a local file is exposed to other apps as a Uri, based on the device's API level.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProvider7 {

    /**
     * Android 7 及以上用清单里的 FileProvider，以下用文件 uri
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider, so it has to match the
            // provider authority declared in the manifest.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
