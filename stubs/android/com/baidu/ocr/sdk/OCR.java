/*
 * Plain stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a recognition service that can't be had
 * here: it reads the name and number carried in the picture itself, as "name,number" in its EXIF
 * ImageDescription, and calls back on the main thread.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.media.ExifInterface;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {

    public static OCR getInstance(Context context) {
        return new OCR();
    }

    public void recognizeIDCard(IDCardParams params, final OnResultListener<IDCardResult> listener) {
        String text = null;
        try {
            text = new ExifInterface(params.getImageFile().getAbsolutePath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        } catch (Exception e) {
            // no picture: reported below
        }
        final String[] words = text == null ? new String[0] : text.split(",");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (words.length == 2) {
                    listener.onResult(new IDCardResult(words[0], words[1]));
                } else {
                    listener.onError(new OCRError("no ID card found"));
                }
            }
        });
    }
}
