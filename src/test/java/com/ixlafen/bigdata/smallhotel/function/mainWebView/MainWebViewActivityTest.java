/*
 * Exercises MainWebViewActivity and its javascript bridge under Robolectric. setUp resets process
 * state, gives the hotel service no release, builds the activity and picks out its web view and
 * the object registered as "android". Tests call bridge methods the way the page would, then
 * answer the activities these calls start with results built here, such as camera JPEGs carrying
 * EXIF text or NV21 frames showing a QR code. Page.calls, the javascript: urls loaded back into
 * the web view, shows what the page was told. Uploaded pictures are checked by mapping the url in
 * that call to the file the service stored.
 */
package com.ixlafen.bigdata.smallhotel.function.mainWebView;

import static com.ixlafen.bigdata.smallhotel.TestSupport.newProcess;
import static com.ixlafen.bigdata.smallhotel.TestSupport.service;
import static com.ixlafen.bigdata.smallhotel.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.TestSupport.Page;
import com.ixlafen.bigdata.smallhotel.constant.BaseConst;
import com.ixlafen.bigdata.smallhotel.constant.HttpConnectConstant;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {
    /**
     * Base of every stored picture's url; stored() strips it plus the folder to get the service's
     * name for the file.
     */
    private static final String IMG = HttpConnectConstant.BaseURL + "/img/";
    private MainWebViewActivity main;
    private WebView webView;
    private MainWebViewActivity.AndroidMethod bridge;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // No release on the service, so building the activity offers no update dialog; only the
        // update test sets one.
        service().release(null, null);
        main = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        // The web view is the first child of the first child of R.id.main; this lookup depends on
        // that layout.
        webView = (WebView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main)).getChildAt(0)).getChildAt(0);
        // Taken from the shadow, so the tests call the same object the page would reach as
        // "android".
        bridge = (MainWebViewActivity.AndroidMethod) shadowOf(webView).getJavascriptInterface("android");
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Waits for the page's call that starts with prefix, and gives it. */
    private static String call(String prefix) throws InterruptedException {
        // Polls through waitFor so the main looper runs and background uploads can finish; if
        // several calls match, the first one is returned.
        waitFor(() -> Page.calls.stream().anyMatch(c -> c.startsWith(prefix)));
        return Page.calls.stream().filter(c -> c.startsWith(prefix)).findFirst().get();
    }

    /** A camera's JPEG at file, with the ID card's text in its description when there is one. */
    private static void photo(File file, String description) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A real 40×30 JPEG, so the file starts with bytes FF D8 and EXIF attributes can be
            // written into it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Without a description the picture carries no text, and the OCR class then finds no
        // "name,number" pair and reports an error.
        if (description != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
            exif.saveAttributes();
        }
    }

    /** The page's call's first quoted argument, a stored picture's url: the stored picture there. */
    private static File stored(String call, String folder) throws Exception {
        // The url sits between the first two single quotes: "javascript:getCameraImg('U')" splits
        // into "javascript:getCameraImg(", "U" and ")", so index 1 is U.
        String url = call.split("'")[1];
        assertTrue(url, url.startsWith(IMG + folder));
        // The service is asked for the folder plus whatever follows IMG and the folder in the url.
        return service().stored(folder + url.substring((IMG + folder).length()));
    }

    @Test
    public void loadsThePageWithTheBridgeAndPassesPauseAndResumeOn() {
        // newProcess in setUp clears Page.calls, so index 0 is the first url the new activity
        // loaded.
        assertEquals(HttpConnectConstant.WEB_URL, Page.calls.get(0));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(bridge != null);
        main.onPause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        main.onResume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }

    @Test
    public void backGoesThroughWebHistoryThenAsksForASecondPress() throws Exception {
        // With history, back is used by goBack; without it, the press only shows the press-again
        // toast, which waitFor gives the looper time to show.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> "再按一次退出".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setTokenBecomesTheCookieOfThePage() {
        bridge.setToken("t0k3n");
        // The token is read back as a cookie for WEB_URL, the page's own address.
        assertTrue(CookieManager.getInstance().getCookie(HttpConnectConstant.WEB_URL).contains("token=t0k3n"));
    }

    /** The page opens the ID-card camera for side; it returns with a picture carrying text (none: no text; null: no picture). */
    private void readId(int side, String text) throws Exception {
        // The camera intent names, in its outputFilePath extra, the file its result is read from.
        bridge.openReadIdView(side);
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        File picture = new File(camera.intent.getStringExtra("outputFilePath"));
        // Deleted first, so the null case really leaves no file, whatever an earlier test wrote
        // there.
        picture.delete();
        if (text != null) {
            // An empty text still writes a picture, only without a description.
            photo(picture, text.isEmpty() ? null : text);
        }
        // Only created: whatever result code and intent CameraActivity has set by the end of
        // create are handed back to main as the camera's result.
        Activity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera.intent).create().get();
        shadowOf(main).receiveResult(camera.intent, shadowOf(cameraScreen).getResultCode(), shadowOf(cameraScreen).getResultIntent());
    }

    @Test
    public void readIdViewHandsTheCardsTextAndItsUploadToThePage() throws Exception {
        readId(1, "Zhang San,11010119900307001X");
        // The number alone goes to javacalljswith, while idCardInfo gets name and number as two
        // quoted arguments.
        assertEquals("javascript:javacalljswith('11010119900307001X')", call("javascript:javacalljswith("));
        assertEquals("javascript:idCardInfo('Zhang San','11010119900307001X')", call("javascript:idCardInfo("));
        String upload = call("javascript:getIdcardCameraImg(");
        // The upload call ends with the side given to openReadIdView, as a quoted string.
        assertTrue(upload, upload.endsWith("','1')"));
        // Byte 1 of a JPEG is D8 (files start FF D8), so the stored file is the picture itself.
        assertEquals((byte) 0xD8, Files.readAllBytes(stored(upload, "card/").toPath())[1]);
    }

    @Test
    public void readIdViewWithoutTextOrWithoutPictureSaysSo() throws Exception {
        // With a picture but no text, the page still gets an empty number and the picture is
        // uploaded with side 2, next to the failure toast.
        readId(2, "");
        assertEquals("javascript:javacalljswith('')", call("javascript:javacalljswith("));
        assertTrue(ShadowToast.showedCustomToast("识别身份证失败", R.id.toast_content));
        assertTrue(call("javascript:getIdcardCameraImg(").endsWith("','2')"));

        // Cleared so call() can only match calls made by the second readId.
        Page.calls.clear();
        // With no picture at all, the toast reports the missing file and the page still gets an
        // empty number.
        readId(1, null);
        assertTrue(ShadowToast.showedCustomToast("文件不存在", R.id.toast_content));
        assertEquals("javascript:javacalljswith('')", call("javascript:javacalljswith("));
    }

    @Test
    public void idKeypadHandsEachKeyToThePage() throws Exception {
        // The keypad starts from the digits the page already has, and each key sends the whole new
        // value.
        bridge.showIdcardSoft("1101");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (String key : new String[]{"5", "删除", "X"}) {
            key(keypad.getContentView(), key).performClick();
        }
        // subList(1, 4) skips the first load of WEB_URL. The three values are 5 appended, the
        // delete key removing the last character, then X appended.
        assertEquals(Arrays.asList("javascript:javacalljswith('11015')", "javascript:javacalljswith('1101')",
                "javascript:javacalljswith('1101X')"), Page.calls.subList(1, 4));
        key(keypad.getContentView(), "完成").performClick();
        // The done key closes the keypad.
        assertFalse(keypad.isShowing());
    }

    /**
     * Depth-first search for a Button whose text equals text. For a view that isn't a group the
     * loop condition fails at once, and null means no match anywhere below view.
     */
    private static View key(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void openCameraUploadsTheTakenPictureAndDeletesIt() throws Exception {
        // Granted first, so openCamera goes straight to starting TackCameraActivity.
        grant(BaseConst.TackPhotoPermissions);
        bridge.openCamera();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TackCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File picture = new File(BaseConst.getSdPath(), "taken.jpg");
        photo(picture, null);
        // The result's filename extra points at the picture written just above.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("filename", picture.getAbsolutePath()));
        // A dialog shows while the upload runs and is gone once the page has its call, as the last
        // assertion checks.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals((byte) 0xD8, Files.readAllBytes(stored(call("javascript:getCameraImg("), "").toPath())[1]);
        // The taken picture is deleted after the upload.
        assertFalse(picture.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openCameraWithAnUnreadablePictureSaysSo() throws Exception {
        grant(BaseConst.TackPhotoPermissions);
        bridge.openCamera();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // none.jpg is never written, so converting it fails; waitFor lets the looper show the
        // error toast and close the dialog.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("filename", new File(BaseConst.getSdPath(), "none.jpg").getAbsolutePath()));
        waitFor(() -> ShadowToast.showedToast("转换图片出错") && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void idcardCameraAsksThePermissionThenUploadsWithItsSide() throws Exception {
        // Without the permissions, openIdcardCamera asks for them with request code 2, the side.
        bridge.openIdcardCamera(2);
        assertArrayEquals(BaseConst.TackPhotoPermissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        // Clears anything started so far, so the null check below sees only what the denied result
        // starts.
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(2, BaseConst.TackPhotoPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("权限没有开启"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Granted both in the application and in the result array. The all-granted result then
        // starts the image-capture intent with the same code 2.
        grant(BaseConst.TackPhotoPermissions);
        main.onRequestPermissionsResult(2, BaseConst.TackPhotoPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2, camera.requestCode);
        // The capture result carries no data, and the app reads the file at its own imagePath, so
        // the JPEG is written there first.
        photo(new File(main.imagePath), null);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String upload = call("javascript:getIdcardCameraImg(");
        assertTrue(upload, upload.endsWith("','2')"));
        assertTrue(stored(upload, "card/").exists());
    }

    @Test
    public void encodeCameraHandsTheScannedTextToThePage() throws Exception {
        grant(Manifest.permission.CAMERA);
        bridge.openEncodeCamera();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scan intent is built into a real ScanEncodeActivity, so that its CaptureFragment and
        // preview exist.
        ScanEncodeActivity scanner = Robolectric.buildActivity(ScanEncodeActivity.class, scan.intent).setup().get();
        CaptureFragment fragment = (CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.my_container);
        SurfaceView preview = (SurfaceView) ((ViewGroup) fragment.getView()).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake surface is announced by hand, after which the fragment's camera field is read.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is private to CaptureFragment, so reflection reads it in order to feed it
        // preview frames.
        Field field = CaptureFragment.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(fragment);
        // Frames are built at the preview size this camera reports.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An empty code shows the can't-read toast, and the scanner must not finish.
        shadowOf(camera).invokePreviewCallback(qrFrame("", size.width, size.height));
        assertTrue(ShadowToast.showedCustomToast("无法识别，请检查二维码重新扫描", R.id.toast_content));
        assertFalse("an empty code: scanning goes on", scanner.isFinishing());
        // The quote checks escaping: the expected call carries it as \' and has a space after the
        // text.
        shadowOf(camera).invokePreviewCallback(qrFrame("room 8'01", size.width, size.height));
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("javascript:getScan('room 8\\'01 ')", call("javascript:getScan("));
    }

    /** A camera's NV21 preview frame that shows a QR code of text, 8 pixels a module. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // Level L is the lowest error correction, which keeps the matrix smallest.
        ByteMatrix code = Encoder.encode(text, ErrorCorrectionLevel.L).getMatrix();
        // NV21 is a full Y plane followed by interleaved VU at quarter resolution, so
        // width*height*3/2 bytes; 640×480 gives 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the loop overwrites only the Y bytes.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each module is 8×8 pixels, and the code starts 4 modules in, leaving a 32-pixel
                // quiet zone on the top and left. For example, x = 45 gives 45/8 - 4 = 1, column
                // 1, and x < 32 gives a negative column, so it stays light.
                int column = x / 8 - 4;
                int row = y / 8 - 4;
                boolean dark = column >= 0 && row >= 0 && column < code.getWidth() && row < code.getHeight() && code.get(column, row) == 1;
                // Dark modules get luma 0 and everything else 255, which is -1 as a byte.
                frame[y * width + x] = dark ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForInstall() throws Exception {
        byte[] apk = "apk 1.1".getBytes();
        // Release 1.1 is newer than the current 1.0, so a freshly built activity offers the
        // update.
        service().release("1.1", apk);
        MainWebViewActivity fresh = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, and the install intent appears only once it ends.
        waitFor(() -> shadowOf(fresh).peekNextStartedActivity() != null);
        Intent install = shadowOf(fresh).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands as smallhotel.apk under getSdPath, byte for byte the release.
        assertArrayEquals(apk, Files.readAllBytes(new File(BaseConst.getSdPath(), "smallhotel.apk").toPath()));

        service().release("1.0", apk);
        // Reset so that the dialog from the first activity can't answer the null check below.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainWebViewActivity.class).setup();
        // Nothing can signal that no dialog will come, so the test sleeps 1 s and then runs the
        // looper once through waitFor before checking.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertNull("1.0 is current", ShadowAlertDialog.getLatestAlertDialog());
    }
}
