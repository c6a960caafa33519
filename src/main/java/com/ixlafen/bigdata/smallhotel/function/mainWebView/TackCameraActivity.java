/*
 * Captures a single photo with CameraWiget and returns at once, with no review step. The widget's
 * callback puts the saved file path under "filename", sets RESULT_OK and finishes. onResume
 * reopens the camera and onPause closes it, so the camera is held only while the screen is in
 * front.
 */
package com.ixlafen.bigdata.smallhotel.function.mainWebView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.widget.camera.CameraWiget;

public class TackCameraActivity extends Activity {
    private CameraWiget cameraWiget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takecamera);
        cameraWiget = findViewById(R.id.camera_view);
        // Because the callback finishes the activity, the first picture taken ends the screen.
        cameraWiget.setTakePictureBackListner(new CameraWiget.onTakePictureBackListner() {
            @Override
            public void onBack(String filePath) {
                Intent intent = new Intent();
                intent.putExtra("filename", filePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The widget is looked up in onCreate; the null check only covers a layout that lacks it.
        if (cameraWiget != null) {
            cameraWiget.reopenCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraWiget != null) {
            cameraWiget.closeCamera();
        }
    }
}
