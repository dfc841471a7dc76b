/*
 * Robolectric test of the gallery screen: it fills the media store with three images, runs
 * AsyncTask work inline, then checks the grid and what a tap opens.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheImagesAndOpensTheFirstTappedOneNewestFirst() throws Exception {
        TestImages.insert(application, TestImages.jpeg(40, 30, Color.RED));
        TestImages.insert(application, TestImages.jpeg(40, 30, Color.GREEN));
        // Inserted last, so this one must come first in the grid.
        Uri newest = TestImages.insert(application, TestImages.jpeg(40, 30, Color.BLUE));
        // AsyncTask work now runs on the calling thread; idling the main looper afterwards
        // delivers whatever it posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gridGallery);
        assertEquals(3, grid.getAdapter().getCount());
        // All three children are laid out, and the first already has its image set.
        assertEquals(3, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), started.getComponent().getClassName());
        // Position 0 is the newest image, passed as a Uri string with the gallery named as the
        // source.
        assertEquals(newest.toString(), started.getStringExtra("photoUri"));
        assertEquals("gallery", started.getStringExtra("activity"));
        assertTrue(activity.isFinishing());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The screen is finishing after the first tap, and a second tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
