/*
 * Adds nothing to DrawOnTopView: the photo screen gets the same screen-wide measuring and
 * stretched drawing under its own type.
 */
package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The skin over a photo on the photo screen, drawn as on the camera screen.
 */
public class DrawOnTopPhotoView extends DrawOnTopView {

    public DrawOnTopPhotoView(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
