/*
 * Writes bitmaps into the media store under a folder of Pictures and can first clear out
 * same-named entries there; the caller gets the new entry's Uri.
 */
package com.cyririx.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps as PNG images of the media store, in Pictures/folder.
 */
public class SavePictureHelper {

    public static final SavePictureHelper INSTANCE = new SavePictureHelper();

    /**
     * With replace, an earlier image of that name in that folder is deleted first, so the folder
     * keeps one; without it a new image is always added.
     */
    public Uri saveImage(Context context, String name, String folder, Bitmap bitmap, boolean replace) {
        ContentResolver resolver = context.getContentResolver();
        String displayName = name + ".png";
        // For name card and folder Cards this gives display name card.png and relative path
        // Pictures/Cards/; the trailing slash matches how the media store keeps relative paths, so
        // the query below can match.
        String relativePath = Environment.DIRECTORY_PICTURES + "/" + folder + "/";
        if (replace) {
            // Name and path go in as selection arguments, so they are matched as plain values;
            // every matching row is deleted by its id.
            try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.RELATIVE_PATH + "=?",
                    new String[]{displayName, relativePath}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)), null, null);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        // The row is inserted after the deletes, so with replace the new image is never among
        // those removed.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("SavePictureHelper", "Error while saving " + displayName, e);
        }
        return uri;
    }
}
