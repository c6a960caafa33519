/*
 * Drives LaunchActivity against the hotel service from TestSupport. Before each test, newProcess
 * resets the stored preferences and the service is given an ad with a link, the picture file and 5
 * s. The tests check that the reply is stored in AdPreferenceManager and that the countdown runs
 * for the length stored before launch. They also check that skip or the countdown starts
 * MainWebViewActivity exactly once, and that a reply without an ad empties the cache and goes
 * straight on.
 */
package com.ixlafen.bigdata.smallhotel.function.launch;

import static com.ixlafen.bigdata.smallhotel.TestSupport.newProcess;
import static com.ixlafen.bigdata.smallhotel.TestSupport.screenshot;
import static com.ixlafen.bigdata.smallhotel.TestSupport.service;
import static com.ixlafen.bigdata.smallhotel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.function.mainWebView.MainWebViewActivity;
import com.ixlafen.bigdata.smallhotel.manager.AdPreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private static final File AD = new File("stubs/ad.png");

    @Before
    public void setUp() throws Exception {
        newProcess();
        // Every test starts with this ad on the service; the third test replaces it with none.
        service().setAd("http://127.0.0.1/ad", AD, 5);
    }

    /** Also the start (README): launch, the ad, the countdown, then the main screen, with pictures under target/. */
    @Test
    public void adIsStoredAndCountdownOpensMainOnce() throws Exception {
        // Stored before launch so the countdown runs 2 s; the reply then stores 5, which the 1.9 s
        // and 2.1 s checks below show this launch does not use.
        AdPreferenceManager.setTimeLength(2);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View skip = activity.findViewById(R.id.skip_view);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        Thread.sleep(200); // the countdown's first tick, on a thread of its own, schedules the next
        screenshot(activity, "launch");
        assertEquals("http://127.0.0.1/ad", AdPreferenceManager.getLink());
        // The picture is kept as Base64 of the file's exact bytes, so the expected value
        // re-encodes the same file.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(AD.toPath())), AdPreferenceManager.getBase64Img());
        assertEquals(5, AdPreferenceManager.getTimeLength());

        ShadowActivity shadow = shadowOf(activity);
        // 1.9 s of looper time is just under the stored 2 s and the further 0.2 s crosses it, so
        // the main screen must start between the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull("the stored 2 s are not over", shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Five more seconds also pass the 5 s from the reply, and still no second start may
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadow.getNextStartedActivity());
        screenshot(Robolectric.buildActivity(MainWebViewActivity.class, main).setup().get(), "main");
    }

    @Test
    public void skipOpensMainOnceFromTheDefaultPicture() throws Exception {
        // With nothing stored, the getters give empty strings and a 3 s default, so the launch has
        // no cached picture to show.
        assertEquals("", AdPreferenceManager.getBase64Img());
        assertEquals("", AdPreferenceManager.getLink());
        assertEquals(3, AdPreferenceManager.getTimeLength());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View skip = activity.findViewById(R.id.skip_view);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(MainWebViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Four seconds outlast the 3 s default, so a countdown still running after the skip would
        // show up here as a second start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void replyWithoutAdClearsTheCacheAndOpensMainAtOnce() throws Exception {
        // A null link and picture with length 0 make the service answer without an ad.
        service().setAd(null, null, 0);
        AdPreferenceManager.setLink("http://127.0.0.1/old");
        AdPreferenceManager.setBase64Img(Base64.getEncoder().encodeToString(Files.readAllBytes(AD.toPath())));
        AdPreferenceManager.setTimeLength(7);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The cached Base64 picture is shown at creation, before any reply; 160 is the height of
        // the picture file under stubs.
        assertEquals("the cached ad shows", 160, ((BitmapDrawable) activity.findViewById(R.id.img_ad).getBackground()).getBitmap().getHeight());
        // Finishing is the sign that the empty reply came back and the main screen was started.
        waitFor(activity::isFinishing);
        assertEquals(MainWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AdPreferenceManager.getLink());
        assertEquals("", AdPreferenceManager.getBase64Img());
        assertEquals(3, AdPreferenceManager.getTimeLength());
    }
}
