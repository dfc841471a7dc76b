package com.gallery.model;

import android.net.Uri;

/**
 * Stand-in for the gallery library's picked image: its content Uri and its file path.
 */
public class Photo {

    private final Uri uri;
    private final String path;

    public Photo(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }
}
