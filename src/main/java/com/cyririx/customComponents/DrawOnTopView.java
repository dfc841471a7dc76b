/*
 * View that sizes itself to the screen width and a proportional height, then draws its bitmap into
 * exactly those bounds.
 */
package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws a skin bitmap stretched over the screen's width, its height kept in the bitmap's
 * proportions.
 */
public class DrawOnTopView extends View {

    private final Bitmap bitmap;
    private final Rect bounds = new Rect();

    public DrawOnTopView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // The measure specs are ignored; with a 1080-pixel-wide screen and a 400 by 300 bitmap the
        // height is 1080 * 300 / 400 = 810.
        setMeasuredDimension(width, width * bitmap.getHeight() / bitmap.getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The one bounds Rect is reused on every draw.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, bounds, null);
    }
}
