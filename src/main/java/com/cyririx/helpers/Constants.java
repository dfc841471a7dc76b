/*
 * Process-wide holder that the screens read and write through one lazily made instance, so a value
 * set on one screen is seen on the next.
 */
package com.cyririx.helpers;

import android.graphics.Bitmap;

/**
 * State handed between the screens: the skin shown at capture and the bitmap to share.
 */
public class Constants {

    private static Constants instance;

    /**
     * One-based skin number; 1 until the camera screen captures with another skin.
     */
    public int currSkin = 1;
    public Bitmap shareBitmap;

    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }
}
