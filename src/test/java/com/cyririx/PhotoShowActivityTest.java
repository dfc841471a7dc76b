/*
 * Robolectric tests that start PhotoShowActivity with an intent naming a mode ("gallery" or
 * "camera") and a photo Uri made by TestImages. They then read back the bitmap shown, the static
 * matrix and skin index, what Done passes to ShareActivity through the Constants singleton, and
 * what Back removes from the media store. ExifUtil.rotateBitmap and OnImageTouchListener are also
 * driven directly. Static state is shared across these tests: PhotoShowActivity.matrix,
 * PhotoShowActivity.currentIdSkin and Constants.getInstance(). So a test that depends on them sets
 * them first, as setUp and the touch test do.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyririx.customComponents.DrawOnTopPhotoView;
import com.cyririx.helpers.Constants;
import com.cyririx.helpers.ExifUtil;
import com.cyririx.helpers.OnImageTouchListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowActivityTest {

    /**
     * Robolectric's application for the running test; its content resolver is the media store that
     * the photos are inserted into and counted from.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The singleton is static, so it keeps values between tests; resetting the skin before
        // each test lets the skin-cycling assertions start from skin 1.
        Constants.getInstance().currSkin = 1;
    }

    /**
     * Puts mode under "activity" and the Uri, as a string, under the given key. setup() takes the
     * activity to resumed and visible, and windowFocusChanged(true) then delivers the focus
     * callback before any state is read.
     */
    private PhotoShowActivity show(String mode, String extra, Uri photo) {
        Intent intent = new Intent(application, PhotoShowActivity.class)
                .putExtra("activity", mode).putExtra(extra, photo.toString());
        return Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void showsTheGalleryPhotoScaledToFitAndCentredUnderSkinsThatWrap() throws Exception {
        // A 2:1 photo, so its fitted height can be worked out from the display width alone.
        Uri photo = TestImages.insert(application, TestImages.jpeg(2000, 1000, Color.GREEN));
        PhotoShowActivity activity = show("gallery", "photoUri", photo);

        int width = activity.display.getWidth();
        // Fitting to width keeps the 2:1 ratio: for example a 320 px wide display gives a 320 x
        // 160 bitmap.
        int height = width / 2;
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) activity.photographyImageView.getDrawable()).getBitmap();
        assertEquals(width, shown.getWidth());
        assertEquals(height, shown.getHeight());
        float[] values = new float[9];
        PhotoShowActivity.matrix.getValues(values);
        // Centred vertically means a vertical shift of half the spare height: a 470 px high
        // display and a 160 px photo give (470 - 160) / 2 = 155. The delta of 1 allows for
        // rounding.
        assertEquals((activity.display.getHeight() - height) / 2, values[Matrix.MTRANS_Y], 1);
        // Child 1 sits above the photo in the layout and is the skin overlay drawn on top.
        assertTrue(activity.imageSkinRelLayout.getChildAt(1) instanceof DrawOnTopPhotoView);

        View next = activity.findViewById(R.id.NextImageView);
        View prev = activity.findViewById(R.id.PrevImageView);
        // Three skins that wrap both ways: Prev from 1 goes to 3, Next from 3 goes back to 1, and
        // Next again goes to 2.
        prev.performClick();
        assertEquals(3, PhotoShowActivity.currentIdSkin);
        next.performClick();
        assertEquals(1, PhotoShowActivity.currentIdSkin);
        next.performClick();
        assertEquals(2, PhotoShowActivity.currentIdSkin);
        // Still two children after three changes, so a new skin replaces the old overlay and does
        // not stack on it.
        assertEquals(2, activity.imageSkinRelLayout.getChildCount());
    }

    @Test
    public void doneHandsThePhotoWithItsSkinToTheShareScreen() throws Exception {
        Uri photo = TestImages.insert(application, TestImages.jpeg(400, 400, Color.GREEN));
        PhotoShowActivity activity = show("gallery", "photoUri", photo);
        activity.findViewById(R.id.nextBtn).performClick();

        // getNextStartedActivity takes the intent out of the shadow's queue, so each call sees the
        // next start only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        Bitmap shared = Constants.getInstance().shareBitmap;
        int width = activity.imageSkinRelLayout.getWidth();
        // The composed bitmap is as wide as the photo-and-skin layout, not the 400 px source.
        assertEquals(width, shared.getWidth());
        // Robolectric's bitmaps record what was drawn on them: the photo, then the skin over it
        String drawn = shadowOf(shared).getDescription();
        assertTrue(drawn.indexOf("width 400 and height 400") < drawn.indexOf("drawable/skin1"));

        // ShareActivity is built with no extras, so the preview can only come from
        // Constants.shareBitmap, which this line checks is the bitmap Done left there.
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
        ImageView preview = share.findViewById(R.id.imagePreview);
        assertTrue(((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().sameAs(shared));
    }

    @Test
    public void backDeletesACameraCaptureAndKeepsAGalleryPhoto() throws Exception {
        Uri capture = TestImages.insert(application, TestImages.jpeg(40, 30, Color.GREEN));
        // Camera mode takes its photo under "photoPath". Back is expected to delete it, leaving
        // the store empty.
        show("camera", "photoPath", capture).onBackPressed();
        assertEquals(0, TestImages.count(application));

        Uri picked = TestImages.insert(application, TestImages.jpeg(40, 30, Color.GREEN));
        // The same photo opened in gallery mode under "photoUri" must survive Back, so one row
        // remains.
        show("gallery", "photoUri", picked).onBackPressed();
        assertEquals(1, TestImages.count(application));
    }

    @Test
    public void loadsAPhotoFileAndDeletesAFileFromTheMediaStore() throws Exception {
        Uri photo = TestImages.insert(application, TestImages.jpeg(40, 30, Color.GREEN));
        PhotoShowActivity activity = show("gallery", "photoUri", photo);
        String path;
        // Reads the file path that the media store gave the inserted photo, so the file-based
        // methods can be tried on a real file.
        try (Cursor cursor = application.getContentResolver().query(photo,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // The decoded file keeps the 40 px width it was written with.
        assertEquals(40, activity.loadPhotoFromFile(path).getWidth());

        // Robolectric's media store deletes only single rows by Uri, and refuses this delete by path,
        // so the test reads what was asked of it
        try {
            activity.deleteFileFromMediaStore(new File(path));
        } catch (SecurityException refusedByRobolectric) {
        }
        // The first recorded delete is the one made by deleteFileFromMediaStore, even though the
        // resolver refused it.
        ShadowContentResolver.DeleteStatement delete =
                shadowOf(application.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Files.getContentUri("external"), delete.getUri());
        assertEquals(MediaStore.Files.FileColumns.DATA + "=?", delete.getWhere());
        // The path is matched in canonical form, so a path reached through a link or "..", for
        // example, still selects the stored row.
        assertEquals(new File(path).getCanonicalPath(), delete.getSelectionArgs()[0]);
    }

    @Test
    public void exifTurnsThePhotoUpright() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), TestImages.jpeg(40, 30, Color.GREEN));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        String uri = Uri.fromFile(file).toString();
        // With no orientation tag the same bitmap instance comes back untouched, and a null bitmap
        // gives null.
        assertSame(bitmap, ExifUtil.rotateBitmap(uri, application, bitmap));
        assertNull(ExifUtil.rotateBitmap(uri, application, null));

        ExifInterface exif = new ExifInterface(file.getPath());
        // saveAttributes writes the tag into the file itself, so the next call reads the file
        // afresh and finds the rotation.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap turned = ExifUtil.rotateBitmap(uri, application, bitmap);
        // A quarter turn swaps the sides: 40 x 30 becomes 30 x 40.
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void oneFingerDragsAndTwoFingersZoom() {
        ImageView view = new ImageView(application);
        // The listener writes into this static matrix, so a fresh one keeps transforms from
        // earlier tests out of the numbers below.
        PhotoShowActivity.matrix = new Matrix();
        OnImageTouchListener listener = new OnImageTouchListener();
        listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, 10, 10));
        listener.onTouch(view, touch(MotionEvent.ACTION_MOVE, 40, 50));
        listener.onTouch(view, touch(MotionEvent.ACTION_UP, 40, 50));
        float[] values = new float[9];
        PhotoShowActivity.matrix.getValues(values);
        // One finger moved from (10, 10) to (40, 50) shifts the image by (30, 40).
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(40, values[Matrix.MTRANS_Y], 0.01);

        listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index 1 is packed into the action's index bits, so this is the second finger
        // going down. Both fingers start 100 px apart, at x = 100 and x = 200.
        listener.onTouch(view, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        listener.onTouch(view, touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        PhotoShowActivity.matrix.getValues(values);
        // The fingers spread from 100 px to 200 px apart (x = 50 and x = 250), so the scale
        // doubles from 1 to 2.
        assertEquals(2, values[Matrix.MSCALE_X], 0.01);
    }

    /**
     * Turns flat x, y pairs into a MotionEvent whose pointer ids are 0, 1, … in order. For
     * example, (ACTION_MOVE, 50, 100, 250, 100) gives pointer 0 at (50, 100) and pointer 1 at
     * (250, 100). A trailing odd value is dropped by the integer division.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Zero times, meta and button state, device, edge flags, source and flags, with a
        // precision of 1, leave only the action and the pointers to affect the listener.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
