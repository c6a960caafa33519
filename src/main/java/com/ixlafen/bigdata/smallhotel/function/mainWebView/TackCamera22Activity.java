/*
 * Takes a photo with a custom preview widget, lets the user review it, and returns the saved file
 * path to the caller. The capture button asks CameraPreview to take a picture, and its callback
 * shows the review overlay with the image decoded from the saved file. Cancel hides that overlay
 * to go back to the live preview. Confirm reads the path back from CameraPreview and returns it
 * under "filename" with RESULT_OK. onResume and onPause pass the lifecycle to the preview, so the
 * camera is opened and released along with the screen.
 */
package com.ixlafen.bigdata.smallhotel.function.mainWebView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.utils.BitmapUtil;
import com.ixlafen.bigdata.smallhotel.utils.LogUtil;
import com.ixlafen.bigdata.smallhotel.widget.camera.CameraPreview;

public class TackCamera22Activity extends Activity implements View.OnClickListener {
    /**
     * Drives the camera and reports the path of the picture it saved; every click handler goes
     * through it.
     */
    private CameraPreview cameraPreview;

    /**
     * imglay is the review overlay, shown after a capture and hidden again on cancel.
     */
    RelativeLayout cameralay, imglay;
    ImageView img, cancel, select, switchCamera;
    Button takeCapture;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        cameraPreview = findViewById(R.id.camera_camera);
        cameralay = findViewById(R.id.camera2_cameralay);
        imglay = findViewById(R.id.camera2_imglay);
        takeCapture = findViewById(R.id.camera2_capture);
        img = findViewById(R.id.camera2_img);
        cancel = findViewById(R.id.camera2_cancel);
        select = findViewById(R.id.camera2_ok);
        switchCamera = findViewById(R.id.camera2_swich);
        takeCapture.setOnClickListener(this);
        cancel.setOnClickListener(this);
        select.setOnClickListener(this);
        switchCamera.setOnClickListener(this);

        // Runs after the picture has been written to filePath. The file is decoded at full size
        // with no orientation correction, so the review shows it as stored.
        cameraPreview.setTakePictureBackListner(new CameraPreview.onTakePictureBackListner() {
            @Override
            public void onBack(String filePath) {
                imglay.setVisibility(View.VISIBLE);
                img.setImageBitmap(BitmapUtil.loadBitmap(filePath));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is looked up in onCreate; the null check only covers a layout that lacks it.
        if (cameraPreview != null) {
            cameraPreview.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            cameraPreview.onPause();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.camera2_swich:
                cameraPreview.switchCamera();
                break;
            case R.id.camera2_capture:
                cameraPreview.takePicture();
                break;
            case R.id.camera2_cancel:
                // Cancel only hides the overlay and returns to the live preview; the next capture
                // replaces the shown image.
                imglay.setVisibility(View.GONE);
                break;
            case R.id.camera2_ok:
                // Confirm returns whatever path CameraPreview reports at this moment; it is read
                // twice, once for the log and once for the extra.
                LogUtil.e("filename = " + cameraPreview.getPicPath());
                Intent intent = new Intent();
                intent.putExtra("filename", cameraPreview.getPicPath());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
