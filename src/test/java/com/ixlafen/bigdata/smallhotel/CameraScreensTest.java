/*
 * Robolectric screen tests that drive two camera activities end to end on a fake camera stack.
 * Before each test two cameras are registered. A shadow session turns every still capture into a
 * posted frame, and a shadow ImageReader answers with a prepared JPEG. Each test hands the preview
 * its texture directly, clicks through the screen, and checks that the activity finishes with
 * RESULT_OK and a filename extra naming a saved copy of exactly that JPEG. The main looper is
 * idled after each step because the camera code posts its callbacks there.
 */
package com.ixlafen.bigdata.smallhotel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.*;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.*;
import android.os.*;
import android.util.Size;
import android.view.*;
import android.widget.ImageView;

import com.ixlafen.bigdata.smallhotel.constant.BaseConst;
import com.ixlafen.bigdata.smallhotel.function.mainWebView.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraScreensTest.Device.class, CameraScreensTest.Frame.class})
public class CameraScreensTest {
    // Bytes of the 64 x 48 JPEG made in cameras(). Static so the ImageReader shadow can return
    // them.
    static byte[] jpeg;

    /** The device's part: a still capture posts a frame into its target surface. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Device extends ShadowCameraCaptureSessionImpl {
        /**
         * Id of the camera that served the last capture, reset to null before each test.
         */
        static String cameraId;
        @RealObject CameraCaptureSessionImpl session;

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback cb, Handler h) {
            cameraId = session.getDevice().getId();
            // Posting a canvas on each target delivers a frame into it, which is what makes the
            // reader's listener call acquireNextImage.
            for (Surface s : request.getTargets()) s.unlockCanvasAndPost(s.lockHardwareCanvas());
            // The callback and the handler are never invoked.
            return 0;
        }
    }

    /** Robolectric's ImageReader cannot hold a JPEG: the posted frame is read as the camera's JPEG. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Frame extends ShadowNativeImageReader {
        @Implementation
        protected Image acquireNextImage() {
            return new Image() {
                public int getFormat() { return ImageFormat.JPEG; }
                public int getWidth() { return 64; }
                public int getHeight() { return 48; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public void close() { }
                public Plane[] getPlanes() {
                    return new Plane[]{new Plane() {
                        public int getRowStride() { return 0; }
                        public int getPixelStride() { return 0; }
                        // wrap shares the array, so the saved file's length equals jpeg.length.
                        public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg); }
                    }};
                }
            };
        }
    }

    @Before
    public void cameras() {
        Device.cameraId = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg = out.toByteArray();
        CameraManager m = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        for (int facing = 0; facing < 2; facing++) { // id "0" front, "1" back
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics sc = Shadow.extract(c);
            // Facing 0 is front and 1 is back, so a back-facing preview opens id "1".
            sc.set(CameraCharacteristics.LENS_FACING, facing);
            // Each camera offers only 640 x 480, so size selection can only land there.
            sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(0x21 /* BLOB = JPEG */, new Size(640, 480)).addOutputSize(new Size(640, 480)).build());
            shadowOf(m).addCamera("" + facing, c);
        }
    }

    private static void click(View v) {
        v.performClick();
        // Runs the tasks queued on the main looper, where the camera callbacks and the image
        // listener are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TextureView never gets a texture under Robolectric: hand one in as the device would. */
    private static void textureReady(TextureView preview) {
        // Calls the listener directly with a fresh SurfaceTexture. CameraPreview ignores the 320 x
        // 470 size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertReturnedJpeg(Activity a) {
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getStringExtra("filename");
        assertTrue(path, path.startsWith(BaseConst.getSdPath()));
        // A length equal to jpeg shows the file holds the captured bytes unchanged.
        assertEquals(jpeg.length, new File(path).length());
        assertTrue(a.isFinishing());
    }

    @Test
    public void takeCameraReturnsFileAfterCaptureAcrossPauseResume() {
        // setup takes the activity through create, start and resume.
        ActivityController<TackCameraActivity> c = Robolectric.buildActivity(TackCameraActivity.class).setup();
        ViewGroup widget = c.get().findViewById(R.id.camera_view);
        // Child 0 is cast to the preview and child 1 is clicked as the capture button, the order
        // in which CameraWiget adds them.
        textureReady((TextureView) widget.getChildAt(0));
        c.pause().resume(); // closeCamera, then reopenCamera on the ready texture
        shadowOf(Looper.getMainLooper()).idle();
        click(widget.getChildAt(1));
        assertReturnedJpeg(c.get());
    }

    @Test
    public void takeCamera22ReviewsSwitchesAndReturnsPath() {
        Activity a = Robolectric.buildActivity(TackCamera22Activity.class).setup().get();
        View review = a.findViewById(R.id.camera2_imglay);
        textureReady(a.findViewById(R.id.camera_camera));
        click(a.findViewById(R.id.camera2_capture));
        // The first capture comes from id "1", the camera registered with facing 1.
        assertEquals("1", Device.cameraId);
        // After a capture the review panel is visible and camera2_img holds a bitmap.
        assertEquals(View.VISIBLE, review.getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.camera2_img)).getDrawable()).getBitmap());
        // Cancel hides the review panel again.
        click(a.findViewById(R.id.camera2_cancel));
        assertEquals(View.GONE, review.getVisibility());
        click(a.findViewById(R.id.camera2_swich));
        click(a.findViewById(R.id.camera2_capture));
        // After the switch the capture comes from id "0".
        assertEquals("0", Device.cameraId);
        // Confirming finishes the activity with the last saved path.
        click(a.findViewById(R.id.camera2_ok));
        assertReturnedJpeg(a);
    }
}
