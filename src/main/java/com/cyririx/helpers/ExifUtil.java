/*
 * Works from a content Uri: the image's orientation tag is read through the content resolver and
 * mapped to 0, 90, 180 or 270 degrees before any new bitmap is made.
 */
package com.cyririx.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ExifUtil {

    /**
     * Returns the bitmap turned upright by the EXIF orientation of the image at uri, the same
     * bitmap when there is no turn to make, and null for a null bitmap.
     */
    public static Bitmap rotateBitmap(String uri, Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            // A missing tag counts as normal; flipped or transposed orientations also fall through
            // and leave degrees at 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // A read failure also leaves degrees at 0, so the unrotated bitmap comes back.
            Log.e("ExifUtil", "Error while reading the orientation of " + uri, e);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 turn swaps the sides, so a 40 by 30 bitmap comes back 30 by 40; filtering
        // smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
