/*
 * Bitmap helpers for reading EXIF orientation, rotating, decoding from files, bytes or Base64, and
 * encoding to Base64 JPEG. getBitmapDegree turns the orientation tag into 0, 90, 180 or 270, which
 * rotateBitmap can then apply. loadBitmap(path, type) does both steps in one call, with a matrix
 * whose angles depend on the type flag. Most methods catch and log failures and return 0 or null
 * instead of throwing.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Reads the EXIF orientation tag of the file at path and returns the degrees it names; any
     * other tag value, a missing tag or an unreadable file gives 0.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;//旋转90度
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // 没有旋转
                case ExifInterface.ORIENTATION_NORMAL:

                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotates about the centre and returns a new bitmap, recycling the input, so callers must not
     * use the argument afterwards. A rotation of zero or a null input returns the argument
     * unchanged and not recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // For 90 or 270 degrees the result swaps width and height, so 400x300 becomes 300x400;
        // filtering is on.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return result;
    }

    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which breaks the output into
     * lines. A null bitmap gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
                // after close.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reverses bitmapToBase64. decodeByteArray returns null for bytes that are not an image, and
     * malformed Base64 makes decode throw.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap byteToBitmap(byte[] byteData) {
        return BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
    }

    /**
     * Decodes at full size with no orientation correction; returns null if the file cannot be
     * decoded.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Type 0 rotates by the EXIF angle, type 1 uses the angle set below, and any other type
     * applies no rotation. Any exception, including a file that decodes to null, makes the method
     * return null.
     */
    public static Bitmap loadBitmap(String path, int type) {
        try {
            Matrix matrix = new Matrix();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (type == 0) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);//旋转90度
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
            } else if (type == 1) {
                // Angles for type 1: ROTATE_90 gives -90, ROTATE_180 gives -180 then +270 for a
                // net 90, ROTATE_270 gives 270, and NORMAL and UNDEFINED both give -180. Other
                // tags give no rotation.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(-90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(-180);
                        matrix.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    // 没有旋转
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.postRotate(-180);
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        matrix.postRotate(-180);
                        break;

                }
            }
            // Returns a rotated copy; the bitmap decoded above is not recycled here.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
