/*
 * Robolectric checks of the launcher: the app object and its screen-size fields after startup, and
 * which screen each button starts, including the camera permission round trip.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsOnTheLauncherScreenWithTheScreenSizeWorkedOut() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // This holds only if the manifest names UIApplication as the application class.
        assertTrue(application instanceof UIApplication);
        assertTrue(UIApplication.screenInches > 0);
        // WIDTH is compared to the display's width in pixels with no tolerance.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, UIApplication.WIDTH, 0);
        assertTrue(UIApplication.scale > 0);
    }

    @Test
    public void cameraOpensTheCameraScreenOnceThePermissionIsGranted() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Without the permission the click only requests it; Robolectric records that request as a
        // started activity with ACTION_REQUEST_PERMISSIONS.
        activity.findViewById(R.id.cameraButton).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        // The result array {0} is PERMISSION_GRANTED, so MainActivity starts the camera screen
        // from the result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Now that the permission is granted, a second click starts CameraActivity directly with
        // no request.
        activity.findViewById(R.id.cameraButton).performClick();
        assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryOpensTheGalleryScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.galleryButton).performClick();
        // Gallery needs no permission, so the first started activity is already the gallery
        // screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
    }
}
