/*
 * TextureView that runs a Camera2 preview and still capture, writes each JPEG into the
 * BaseConst.getSdPath() folder and passes the file path to a listener. The camera opens only once
 * both an Activity from onResume and a texture from the texture listener are present. The call
 * chain is: openCamera, then onOpened stores the device, then startPreview builds a session over
 * the preview surface and the ImageReader surface, then onConfigured starts the repeating preview.
 * takePicture sends one capture to the reader, whose listener calls save. Every callback goes
 * through the main-looper handler, so the fields are only touched from that thread.
 */
package com.ixlafen.bigdata.smallhotel.widget.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.ixlafen.bigdata.smallhotel.constant.BaseConst;
import com.ixlafen.bigdata.smallhotel.utils.CameraUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** Camera2 预览，回调都在主线程 */
public class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Receives the absolute path of each saved JPEG.
     */
    public interface onTakePictureBackListner {
        void onBack(String filePath);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private SurfaceTexture texture;
    private Surface surface; // 预览 Surface，随纹理创建和释放
    private int facing = CameraCharacteristics.LENS_FACING_BACK; // 后 1，前 0
    private CameraDevice device;
    private CameraCaptureSession session;
    private ImageReader reader;
    /**
     * Path of the last saved photo, null until a save succeeds.
     */
    private String picPath;
    private onTakePictureBackListner listner;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setTakePictureBackListner(onTakePictureBackListner listner) {
        this.listner = listner;
    }

    public String getPicPath() {
        return picPath;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        openCamera();
    }

    public void onPause() {
        if (device != null) device.close(); // 会话随设备关闭
        if (reader != null) reader.close();
        // Clearing session makes takePicture ignore presses until a new session is configured.
        session = null;
        device = null;
        reader = null;
    }

    public void switchCamera() {
        // Toggles between 1 and 0, which relies on the two lens-facing values being exactly those.
        // The current camera is closed, and the new ImageReader is sized for the other camera.
        facing = 1 - facing;
        onPause();
        openCamera();
    }

    public void takePicture() {
        // session is non-null only between onConfigured and onPause, so a press before the preview
        // runs is ignored.
        if (session != null) request(CameraDevice.TEMPLATE_STILL_CAPTURE, reader.getSurface());
    }

    // 预览为重复请求，拍照为单次请求
    private void request(int template, Surface target) {
        try {
            CaptureRequest.Builder b = device.createCaptureRequest(template);
            b.addTarget(target);
            // The repeating request keeps frames streaming to the preview. A capture sends one
            // frame to the reader's surface. Neither uses a result callback.
            if (template == CameraDevice.TEMPLATE_PREVIEW) session.setRepeatingRequest(b.build(), null, handler);
            else session.capture(b.build(), null, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        // onResume and onSurfaceTextureAvailable both call this, so whichever arrives second opens
        // the camera.
        if (activity == null || texture == null) return; // 等纹理就绪
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Opens the first camera whose lens facing matches and returns. If none matches,
            // nothing opens and nothing is reported.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                if (c.get(CameraCharacteristics.LENS_FACING) != facing) continue;
                StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // 预览贴近控件、照片贴近预览，都取支持列表里的尺寸
                Size pre = CameraUtil.getCloselyPreSize(getWidth(), getHeight(), map.getOutputSizes(SurfaceTexture.class));
                // Example: for a 600 x 800 view with sizes 1920x1080, 1280x960 and 640x480, the
                // request is treated as 800 x 600, and 1280x960, the first entry with that ratio,
                // is chosen.
                Size pic = CameraUtil.getCloselyPreSize(pre.getWidth(), pre.getHeight(), map.getOutputSizes(ImageFormat.JPEG));
                // Set before the session is created, so preview frames arrive at the chosen size.
                texture.setDefaultBufferSize(pre.getWidth(), pre.getHeight());
                // Up to two images can be held at once. save closes each image to free its slot.
                reader = ImageReader.newInstance(pic.getWidth(), pic.getHeight(), ImageFormat.JPEG, 2);
                // Each captured frame is saved on the main handler.
                reader.setOnImageAvailableListener(r -> save(r.acquireNextImage()), handler);
                manager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        device = camera;
                        startPreview();
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        // On disconnect or error the camera is only closed. Nothing reopens it
                        // until the next onResume or texture callback.
                        camera.close();
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        camera.close();
                    }
                }, handler);
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startPreview() {
        try {
            // Both outputs are declared up front, because capture requests can only target
            // surfaces given to the session here.
            device.createCaptureSession(Arrays.asList(surface, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    session = s;
                    request(CameraDevice.TEMPLATE_PREVIEW, surface);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) { }
            }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void save(Image image) {
        // A JPEG image has one plane whose buffer holds the compressed file bytes, so they are
        // copied unchanged.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // Closed right after the copy, which returns the reader slot before the slower file write.
        image.close();
        new File(BaseConst.getSdPath()).mkdirs();
        // A millisecond timestamp makes each capture a new file. getSdPath is concatenated
        // directly, so it has to end with a separator for the file to land inside that folder.
        String path = BaseConst.getSdPath() + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error neither picPath nor the listener is updated.
            return;
        }
        picPath = path;
        listner.onBack(path);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        texture = surface;
        // This preview Surface wraps the texture and is passed to the capture session.
        this.surface = new Surface(surface);
        openCamera();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera is closed before the Surface it renders into is released.
        onPause();
        this.surface.release();
        texture = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
}
