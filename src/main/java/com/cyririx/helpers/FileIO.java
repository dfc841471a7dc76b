/*
 * Name-based file access; AndroidFileIO resolves each name inside one folder.
 */
package com.cyririx.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface FileIO {
    OutputStream writeFile(String name) throws IOException;

    File returnFile(String name);
}
