/*
 * Robolectric tests that pin down how CameraUtil chooses sizes and how BitmapUtil reads rotation,
 * loads images and handles Base64. The size tests build Size arrays from flat width and height
 * pairs. The image tests write a small JPEG whose red stripe marks the original left edge, set its
 * EXIF orientation, and check which edge the stripe ends on after loading.
 */
package com.ixlafen.bigdata.smallhotel;

import static org.junit.Assert.*;

import android.graphics.*;
import android.support.media.ExifInterface;
import android.util.Size;

import com.ixlafen.bigdata.smallhotel.utils.BitmapUtil;
import com.ixlafen.bigdata.smallhotel.utils.CameraUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    /**
     * Reads the arguments as width, height pairs, so sizes(1280, 720, 640, 480) gives two sizes.
     * An odd trailing value is ignored.
     */
    private static Size[] sizes(int... wh) {
        Size[] s = new Size[wh.length / 2];
        for (int i = 0; i < s.length; i++) s[i] = new Size(wh[2 * i], wh[2 * i + 1]);
        return s;
    }

    @Test
    public void cameraUtilSizeRules() {
        // getOptSize(sizes, height, width): width and height picked apart; ties: last width, first height
        assertEquals(new Size(1280, 1080), CameraUtil.getOptSize(sizes(1280, 720, 1920, 1080, 640, 480), 1000, 1300));
        // Widths 100 and 300 are both 100 away from 200, so the later one wins. Heights 10 and 30
        // are both 10 away from 20, so the earlier one wins.
        assertEquals(new Size(300, 10), CameraUtil.getOptSize(sizes(100, 10, 300, 30), 20, 200));
        // getCloselyPreSize: portrait request turned landscape; exact size, else first nearest ratio
        Size[] pre = sizes(1920, 1080, 1280, 960, 640, 480);
        // 1080 x 1920 is swapped to 1920 x 1080, an exact match, and that same instance is
        // returned.
        assertSame(pre[0], CameraUtil.getCloselyPreSize(1080, 1920, pre));
        // The request is swapped to 800 x 600, ratio 1.333. 1280x960 and 640x480 share that ratio,
        // and the first of them is returned.
        assertSame(pre[1], CameraUtil.getCloselyPreSize(600, 800, pre));
        // getOkPreSize: same height within 0.2 ratio, smallest ratio; else smallest ratio at nearest height
        assertEquals(new Size(1800, 1080), CameraUtil.getOkPreSize(1080, 1920, sizes(1440, 1080, 1920, 1080, 1800, 1080, 2400, 1080)));
        // No size has height 1080, so 1000 is nearest (720 is 360 away). Between 2000x1000 (ratio
        // 2.0) and 1500x1000 (ratio 1.5), the smaller ratio wins.
        assertEquals(new Size(1500, 1000), CameraUtil.getOkPreSize(1920, 1080, sizes(1280, 720, 2000, 1000, 1500, 1000)));
        // empty input
        assertNull(CameraUtil.getCloselyPreSize(1, 1, new Size[0]));
        assertNull(CameraUtil.getOkPreSize(1, 1, new Size[0]));
        // Unlike the other two methods, getOptSize fails on an empty array instead of returning
        // null.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> CameraUtil.getOptSize(new Size[0], 1, 1));
    }

    /** A 40x30 JPEG, red in its left quarter, blue elsewhere, with the given EXIF orientation. */
    private static String photo(int orientation) throws IOException {
        // i % 40 is the column, so columns 0 to 9, a quarter of the width, are red.
        int[] px = new int[40 * 30];
        for (int i = 0; i < px.length; i++) px[i] = i % 40 < 10 ? Color.RED : Color.BLUE;
        File f = File.createTempFile("exif", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 keeps the colours close enough for the red value above 200 that red()
            // checks.
            Bitmap.createBitmap(px, 40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // Only the orientation tag changes and the pixels stay unrotated, so any turn seen later
        // comes from reading the tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
        exif.saveAttributes();
        return f.getPath();
    }

    /** The edge the red stripe ended on. */
    private static String red(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // Samples the middle of each edge, 2 pixels in, in the order top, bottom, left, right. The
        // first red hit wins.
        int[][] at = {{w / 2, 2}, {w / 2, h - 3}, {2, h / 2}, {w - 3, h / 2}};
        String[] edge = {"top", "bottom", "left", "right"};
        for (int i = 0; i < 4; i++) {
            // The points come from the loaded bitmap's own size, which is 30 x 40 after a 90
            // degree turn.
            if (Color.red(b.getPixel(at[i][0], at[i][1])) > 200) return edge[i];
        }
        return null;
    }

    @Test
    public void bitmapUtilRules() throws IOException {
        String p90 = photo(ExifInterface.ORIENTATION_ROTATE_90), p180 = photo(ExifInterface.ORIENTATION_ROTATE_180);
        String missing = "/no/such.jpg";
        assertEquals(90, BitmapUtil.getBitmapDegree(p90));
        assertEquals(180, BitmapUtil.getBitmapDegree(p180));
        assertEquals(270, BitmapUtil.getBitmapDegree(photo(ExifInterface.ORIENTATION_ROTATE_270)));
        // A flip tag carries no rotation, so it reports 0, as a missing file does.
        assertEquals(0, BitmapUtil.getBitmapDegree(photo(ExifInterface.ORIENTATION_FLIP_HORIZONTAL)));
        assertEquals(0, BitmapUtil.getBitmapDegree(missing));
        // type 0 turns clockwise by the tag; type 1: 90 -> -90, 180 -> 90, undefined -> 180
        assertEquals("top", red(BitmapUtil.loadBitmap(p90, 0)));
        // Type 1 turns by -90, which moves the left edge to the bottom.
        assertEquals("bottom", red(BitmapUtil.loadBitmap(p90, 1)));
        assertEquals("top", red(BitmapUtil.loadBitmap(p180, 1)));
        // An undefined orientation under type 1 still turns by 180, which moves the stripe to the
        // right edge.
        assertEquals("right", red(BitmapUtil.loadBitmap(photo(ExifInterface.ORIENTATION_UNDEFINED), 1)));
        assertNull(BitmapUtil.loadBitmap(missing, 0));
        // Base64 (DEFAULT flags, so with line breaks) both ways
        String text = BitmapUtil.bitmapToBase64(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // DEFAULT Base64 wraps its output into lines, so the encoded text contains line breaks.
        assertTrue(text.contains("\n"));
        assertEquals(30, BitmapUtil.base64ToBitmap(text).getHeight());
        // A null bitmap gives null rather than an exception.
        assertNull(BitmapUtil.bitmapToBase64(null));
    }
}
