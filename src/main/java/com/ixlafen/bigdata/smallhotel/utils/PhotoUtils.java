/*
 * Holds two camera-photo helpers. One launches the system camera to write a full-size image into a
 * uri the caller supplies. The other reads a saved photo back from its file path and encodes it as
 * Base64 text.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class PhotoUtils {

    /**
     * 打开系统相机，照片写到 uri，结果以 requestCode 回到 activity
     */
    public static void takePicture(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app writes into a uri owned by this app, so it is given both read and write
        // grants.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 照片按 EXIF 转正后的 JPEG Base64；读不出图片时抛 IOException
     */
    public static String getBase64FromUri(Context context, Uri uri, String path) throws IOException {
        // Only path is read, and uri appears only in the error message. Type 0 turns the image
        // clockwise by its EXIF tag, as CameraRulesTest checks.
        Bitmap bitmap = BitmapUtil.loadBitmap(path, 0);
        if (bitmap == null) {
            throw new IOException("cannot read " + uri);
        }
        return BitmapUtil.bitmapToBase64(bitmap);
    }
}
