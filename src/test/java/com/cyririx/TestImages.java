/*
 * Builds solid-colour JPEG bytes from a bitmap and writes them into the images collection of the
 * media store. count reads how many rows that collection holds, which the tests use to check
 * inserts and deletes.
 */
package com.cyririx;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Makes JPEG images for the tests and adds them to the media store. */
class TestImages {

    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static Uri insert(Context context, byte[] jpeg) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is created with only a MIME type. The bytes are then written through the
        // returned Uri, and the store records a file path for it that tests can read back.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(jpeg);
        }
        return uri;
    }

    /**
     * Counts every image row, whatever its name or type.
     */
    static int count(Context context) {
        return context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }
}
