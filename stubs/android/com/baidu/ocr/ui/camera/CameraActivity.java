/*
 * Plain stand-in for the Baidu OCR UI's ID-card camera screen (com.baidu.ocr.ui.camera), a camera
 * that can't be had here: the picture at outputFilePath is the camera's part (a try or a test puts
 * one there); the screen returns RESULT_OK with the contentType that it was given.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("contentType", getIntent().getStringExtra("contentType")));
        finish();
    }
}
