/*
 * Scanning starts in the constructor and finishes in the background; no MIME type or callback is
 * given, so nothing reports completion.
 */
package com.cyririx.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media scanner scan one file, so that it shows up in the gallery.
 */
public class SingleMediaScanner {

    public SingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
