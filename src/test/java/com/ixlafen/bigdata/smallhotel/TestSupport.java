package com.ixlafen.bigdata.smallhotel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;

import com.ixlafen.bigdata.smallhotel.manager.AdPreferenceManager;

import hotelservice.HotelService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** What the tests share: the stand-in hotel service, waiting on the app's threads, the page, pictures. */
public class TestSupport {
    private static HotelService service;

    /** The stand-in hotel service where the pom points the app (smallhotel.host), started once a run. */
    public static HotelService service() throws IOException {
        if (service == null) {
            service = new HotelService(URI.create(System.getProperty("smallhotel.host")).getPort(), new File("target/hotel-service"));
        }
        return service;
    }

    /** Runs the main looper until done holds; the app's threads and the service go on meanwhile, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A new process, as each test has new folders: AdPreferenceManager and FileProvider open theirs again. */
    public static void newProcess() throws ReflectiveOperationException {
        Field preferences = AdPreferenceManager.class.getDeclaredField("sharedPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Page.calls.clear();
    }

    /** Saves a picture of the screen as target/NAME.png. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    /** The page's side of the web view: every url that the app loads into it, its javascript calls included. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        public static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            calls.add(url);
            super.loadUrl(url);
        }
    }
}
