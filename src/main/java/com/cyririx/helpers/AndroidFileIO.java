/*
 * FileIO whose names resolve inside Pictures/<app name> on shared storage; the folder is made
 * once, in the constructor.
 */
package com.cyririx.helpers;

import android.content.Context;
import android.os.Environment;

import com.cyririx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the app's own folder of the public Pictures folder, made when missing.
 */
public class AndroidFileIO implements FileIO {

    private final File folder;

    public AndroidFileIO(Context context) {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        folder.mkdirs();
    }

    @Override
    public OutputStream writeFile(String name) throws IOException {
        // FileOutputStream replaces any earlier content of a file with that name.
        return new FileOutputStream(returnFile(name));
    }

    @Override
    public File returnFile(String name) {
        // Only builds the path; nothing is created or checked here.
        return new File(folder, name);
    }
}
