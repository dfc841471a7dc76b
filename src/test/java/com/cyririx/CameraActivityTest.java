/*
 * Robolectric tests of the camera screen with a shadow camera that can fail to open and that
 * answers takePicture with prepared JPEG bytes. They cover opening and refusing to open, the skin
 * carousel, switching between back and front cameras with their orientations, saving a capture
 * through PhotoHandler, and the storage and camera permission paths, all through the activity's
 * static fields and the views it inflates.
 */
package com.cyririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cyririx.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.TestCamera.class)
public class CameraActivityTest {

    /** A camera whose pictures are the JPEG bytes that the test made, and that may be busy. */
    @Implements(Camera.class)
    public static class TestCamera extends ShadowCamera {
        /**
         * Bytes that every picture delivers; each capture test sets them before clicking.
         */
        static byte[] jpeg;
        static boolean busy;

        @Implementation
        protected static Camera open(int cameraId) {
            // When busy is set, open throws, so a test can check how the activity handles a failed
            // open.
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // The JPEG callback runs at once on the calling thread, so a click's save and screen
            // start finish before the click returns; PhotoHandler never reads the camera argument,
            // so passing null does not matter to it.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // CameraActivity keeps this state in static fields that outlive each activity, so every
        // test resets to skin 1, camera 0, an unlocked capture button and no gallery skin.
        CameraActivity.currentIdSkin = 1;
        CameraActivity.currentCameraId = 0;
        CameraActivity.lockedClick = false;
        CameraActivity.skinSelectedFromGallery = false;
        TestCamera.busy = false;
        // Only a back camera at 90 degrees exists unless a test adds more, which the swap-button
        // tests rely on.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private Bitmap skin(String name) {
        // Decodes a drawable by its resource name so sameAs can compare its pixels with the
        // activity's current skin bitmap.
        return BitmapFactory.decodeResource(application.getResources(),
                application.getResources().getIdentifier(name, "drawable", application.getPackageName()));
    }

    @Test
    public void opensTheCameraAndShowsSkinOneOverThePreview() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        assertNotNull(CameraActivity.cameraPreview.camera);
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
        // A back camera at orientation 90 gets display orientation 90 and EXIF rotation 90 from
        // CameraPreview.setBackCameraParams.
        assertEquals(90, shadowOf(CameraActivity.cameraPreview.camera).getDisplayOrientation());
        // The skin overlay must sit in the same layout as the preview.
        assertEquals(CameraActivity.skinDrawOnTopView.getParent(), CameraActivity.cameraPreviewLayout);
        assertTrue(activity.bitmap.sameAs(skin("skin1")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWithoutTheCameraPermissionOrWithoutACamera() {
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, a full setup ends with the activity finishing.
        assertTrue(Robolectric.setupActivity(CameraActivity.class).isFinishing());

        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.clearCameraInfo();
        // With no camera info registered, only create runs, and finishing must already be set by
        // then.
        assertTrue(Robolectric.buildActivity(CameraActivity.class).create().get().isFinishing());
    }

    @Test
    public void toastsWhenTheCameraCannotBeOpened() {
        TestCamera.busy = true;
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        assertEquals(activity.getString(R.string.failedToOpenCamera), ShadowToast.getTextOfLatestToast());
        // After a failed open the preview holds no camera, so CameraPreview.startPreview returns
        // early.
        assertNull(CameraActivity.cameraPreview.camera);
    }

    @Test
    public void nextAndPreviousStepThroughEverySkinAndWrap() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        View next = activity.findViewById(R.id.NextImageView);
        View prev = activity.findViewById(R.id.PrevImageView);
        // Three skins: from 1, next goes to 2, then 3, then wraps to 1, and previous from 1 wraps
        // to 3.
        assertEquals(3, CameraActivity.NumOfSkins);

        next.performClick();
        assertEquals(2, CameraActivity.currentIdSkin);
        assertTrue(activity.bitmap.sameAs(skin("skin2")));
        next.performClick();
        // Skin 3 shows its locked image.
        assertTrue(activity.bitmap.sameAs(skin("skin3_locked")));
        next.performClick();
        assertEquals(1, CameraActivity.currentIdSkin);

        prev.performClick();
        assertEquals(3, CameraActivity.currentIdSkin);
        // After stepping, the overlay must still be attached to the preview layout.
        assertEquals(CameraActivity.skinDrawOnTopView.getParent(), CameraActivity.cameraPreviewLayout);
    }

    @Test
    public void swapOpensTheFrontCameraAndThenTheBackOne() {
        // Camera 1 faces front at 270, so the swap button shows and CameraPreview's front formula
        // gives display orientation (360 - 270) % 360 = 90.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        View swap = activity.findViewById(R.id.swapCameraImageView);
        assertEquals(View.VISIBLE, swap.getVisibility());

        swap.performClick();
        // The first swap opens camera 1 and restarts the preview; the second goes back to camera
        // 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(CameraActivity.cameraPreview.camera).getDisplayOrientation());
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
        swap.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void swapIsHiddenWithOneCamera() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        // With the single camera from setUp, the swap button stays hidden but keeps its layout
        // space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.swapCameraImageView).getVisibility());
    }

    @Test
    public void captureSavesThePhotoAndOpensThePhotoScreenWithTheSkin() throws Exception {
        TestCamera.jpeg = TestImages.jpeg(40, 30, Color.GREEN);
        // Storage is granted up front, so the click leads straight to the photo screen instead of
        // a permission request.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        // One step forward makes skin 2 the one recorded in Constants at capture.
        activity.findViewById(R.id.NextImageView).performClick();

        activity.findViewById(R.id.captureButton).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("camera", started.getStringExtra("activity"));
        assertEquals(2, Constants.getInstance().currSkin);
        Uri photo = Uri.parse(started.getStringExtra("photoPath"));
        try (InputStream in = application.getContentResolver().openInputStream(photo)) {
            // The saved entry must hold exactly the bytes the camera delivered, since PhotoHandler
            // writes them unchanged.
            assertArrayEquals(TestCamera.jpeg, in.readAllBytes());
        }
        // Exactly one image is in the media store after a capture.
        assertEquals(1, TestImages.count(application));
    }

    @Test
    public void grantedStoragePermissionTakesOnePictureAndKeepsCaptureLocked() {
        TestCamera.jpeg = TestImages.jpeg(40, 30, Color.GREEN);
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        activity.findViewById(R.id.captureButton).performClick();
        // Drops whatever the click without storage permission started, such as the recorded
        // permission request, so only what follows the grant is seen.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(CameraActivity.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting storage through the permission result takes the picture and opens the photo
        // screen.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.captureButton).performClick();
        // A further click starts nothing, as capture stays locked.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onActivityResult(CameraActivity.REQUEST_EXTERNAL_STORAGE_CODE, 0, null);
        // A result for the storage request code through onActivityResult also starts the photo
        // screen once, after which clicks again start nothing.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.captureButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsShowTheSettingsOrRationaleDialog() {
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        activity.findViewById(R.id.captureButton).performClick();
        // Clicking capture with storage denied requests that permission first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(CameraActivity.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A storage denial shows a dialog whose message points to the settings.
        assertEquals(activity.getString(R.string.permission_storage_save_settings), shadowOf(dialog).getMessage());

        // With the rationale flag set for CAMERA, a camera denial shows the rationale dialog
        // instead.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(CameraActivity.REQUEST_CAMERA_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_camera), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's click is handled through the main looper, so the looper is idled
        // before checking that CAMERA was requested again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
