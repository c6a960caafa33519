/*
 * FrameLayout that puts a full-size CameraPreview under a capture button centred at the bottom,
 * and forwards the listener and the open and close calls to the preview. reopenCamera casts the
 * widget's Context to Activity, so the widget has to be created with an Activity context.
 */
package com.ixlafen.bigdata.smallhotel.widget.camera;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

/** 带拍照按钮的相机控件，预览和拍照交给 CameraPreview */
public class CameraWiget extends FrameLayout {

    public interface onTakePictureBackListner {
        void onBack(String filePath);
    }

    private final CameraPreview preview;

    public CameraWiget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created with null attrs, so no XML attributes reach the preview. It is added before the
        // button, so the button is drawn above it.
        preview = new CameraPreview(context, null);
        addView(preview); // FrameLayout 默认铺满
        Button capture = new Button(context);
        capture.setText("拍照");
        capture.setOnClickListener(v -> preview.takePicture());
        // -2 is WRAP_CONTENT for both width and height.
        addView(capture, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setTakePictureBackListner(onTakePictureBackListner listner) {
        // The two listener interfaces have the same shape but are different types, so a method
        // reference adapts one to the other.
        preview.setTakePictureBackListner(listner::onBack);
    }

    public void reopenCamera() {
        preview.onResume((Activity) getContext());
    }

    public void closeCamera() {
        preview.onPause();
    }
}
