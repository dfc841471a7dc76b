/*
 * Camera callback that stores each JPEG it receives: it inserts a media store entry with a
 * time-stamped name, writes the bytes through the resolver and then passes the entry's Uri string
 * on to the listener.
 */
package com.cyririx;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a captured JPEG, EXIF and all, as a new image of the media store and hands its content
 * Uri to the listener, which shows the photo.
 */
public class PhotoHandler implements Camera.PictureCallback {

    public interface PhotoSavedListener {
        void onPhotoSaved();
    }

    public interface PhotoHandlerListener {
        void startPreview(String path);
    }

    private final Context context;
    private final PhotoHandlerListener listener;

    public PhotoHandler(Context context, PhotoHandlerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Millisecond time stamps give two captures different names unless they fall in the same
        // millisecond.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Photo_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The bytes go out unchanged, and the listener is only told after the stream closed
        // without an IOException.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(data);
        } catch (IOException e) {
            Log.e("PhotoHandler", "Error while saving the photo", e);
            return;
        }
        // startPreview receives the content Uri string, not a file path.
        listener.startPreview(uri.toString());
    }
}
