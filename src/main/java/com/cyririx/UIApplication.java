/*
 * Application class that, at startup, estimates the screen diagonal in inches and stores it,
 * together with a UI scale factor and the display width and height, in static fields for the rest
 * of the app to read.
 */
package com.cyririx;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

public class UIApplication extends MultiDexApplication {
    public static float scale;                             //The amount to scale the UI by
    public static float WIDTH;
    public static float HEIGHT;

    public static double screenInches;  //screen size in inches

    public static double inches;

    @Override
    public void onCreate(){
        super.onCreate();
        UIApplication.screenInches = getScreenSizeInInches(getApplicationContext());                  //Calculate an estimate of the screen size, in inches
    }

    /**
     * Produces two diagonal estimates. The returned one comes from the default display's metrics,
     * and the one stored in inches comes from the resource metrics, which also sets scale. For
     * example, 1600x2560 at 320 dpi gives about 3019/320 ≈ 9.4 inches.
     */
    public static double getScreenSizeInInches(Context context){
        //Calculate an estimate of the screen size, in inches
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        double densityDpi = dm.densityDpi;

        double wi = widthPixels / densityDpi;
        double hi = heightPixels / densityDpi;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        inches = Math.sqrt((metrics.widthPixels * metrics.widthPixels)
                + (metrics.heightPixels * metrics.heightPixels)) / metrics.densityDpi;
        scale = metrics.density;
        // Scale starts at the screen density and is raised for larger screens: doubled above 9
        // inches, times 1.5 above 6. For example, 1080x1920 at 420 dpi gives about 2203/420 ≈ 5.2
        // inches and leaves the density unchanged.
        if(inches > 9) {
            scale *= 2.f;
        } else if(inches > 6) {
            scale *= 1.5f;
        }

        Display display = wm.getDefaultDisplay();
        // Pixel dimensions of the default display, stored as floats.
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();

        return Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));

    }
}
