package com.gallery.model;

import android.content.Context;

/**
 * Stand-in for the gallery library's native ad colours. Ads are not rebuilt, so the colours are
 * taken and left.
 */
public class NativeSettings {

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int color) {
    }

    public void setNativeTitleColor(int color) {
    }

    public void setNativeCtaTextColor(int color) {
    }

    public void setNativeCtaBgdColor(int color) {
    }

    public void setNativeCtaStrokeColor(int color) {
    }
}
