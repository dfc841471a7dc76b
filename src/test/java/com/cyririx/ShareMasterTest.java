/*
 * Robolectric tests for ShareActivity. It shares the bitmap left in Constants.shareBitmap through
 * the social buttons and the system chooser, saves it to the gallery, and writes it to the
 * Pictures folder behind the storage permission. The package manager, permissions, toasts, dialogs
 * and started activities are all Robolectric shadows, so each test sets them up and reads the
 * intents and files the activity produced. The media store is read back to check how many images
 * each action leaves.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cyririx.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareMasterTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Gives ShareActivity a 40 x 30 bitmap to share, in place of what PhotoShowActivity's Done
        // would leave in the singleton.
        Constants.getInstance().shareBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // AsyncTask background work now runs at once on the calling thread, so saves have happened
        // by the time the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ShareActivity share() {
        return Robolectric.buildActivity(ShareActivity.class).setup().windowFocusChanged(true).get();
    }

    /**
     * Registers the package with the shadow package manager, so the activity finds that app
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    /**
     * Counts only rows named share.png, so it tells whether repeated shares reuse one image or
     * pile up copies.
     */
    private int shareImages() {
        try (Cursor cursor = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{"share.png"}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void socialButtonsSendTheSavedImageToTheInstalledApp() {
        ShareActivity activity = share();
        activity.findViewById(R.id.facebookImageView).performClick();
        // With neither app installed, each button only shows its not-installed toast.
        assertEquals(activity.getString(R.string.fb_not_installed), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.instagramImageView).performClick();
        assertEquals(activity.getString(R.string.instagram_not_installed), ShadowToast.getTextOfLatestToast());

        install("com.facebook.lite");
        activity.findViewById(R.id.facebookImageView).performClick();
        // With only the Lite app installed, Facebook sharing goes to it.
        assertEquals("com.facebook.lite", shadowOf(activity).getNextStartedActivity().getPackage());
        install("com.facebook.katana");
        // Once both are installed the full app is expected to win over Lite.
        activity.findViewById(R.id.facebookImageView).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals(activity.photoUri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Two Facebook shares still leave a single share.png.
        assertEquals(1, shareImages());
    }

    @Test
    public void theChooserSendsTheImageAndSharingAgainKeepsOneShareImage() {
        ShareActivity first = share();
        first.findViewById(R.id.shareImageView).performClick();
        Intent chooser = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent under EXTRA_INTENT, with the image as its stream.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);

        // A second ShareActivity shares again, and the count shows the earlier share.png was not
        // duplicated.
        share().findViewById(R.id.shareImageView).performClick();
        assertEquals(1, shareImages());
    }

    @Test
    public void saveToGalleryAddsAnImageEachTime() {
        ShareActivity activity = share();
        activity.findViewById(R.id.saveGalleryImageView).performClick();
        activity.findViewById(R.id.saveGalleryImageView).performClick();
        // Unlike sharing, every save adds a new image, so two clicks give two rows in an otherwise
        // empty store.
        assertEquals(2, TestImages.count(application));
        assertEquals(activity.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
    }

    private File[] savedFiles() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                application.getString(R.string.app_name));
        File[] files = folder.listFiles();
        // listFiles gives null when the folder does not exist yet, which here reads as nothing
        // saved rather than throwing.
        return files == null ? new File[0] : files;
    }

    @Test
    public void checkPermissionAndRunWritesAScannedPngWithThePermission() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareActivity activity = share();
        activity.checkPermissionAndRun();
        // Runs the work posted to the main looper, such as the toast and the scan, before the
        // files are checked.
        shadowOf(Looper.getMainLooper()).idle();

        File[] files = savedFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png") && files[0].length() > 0);
        // The saved file must also have been handed to the media scanner, so other apps can see
        // it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        assertEquals(activity.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkPermissionAndRunAsksAndSavesOnceGrantedInTheSettings() {
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareActivity activity = share();
        activity.checkPermissionAndRun();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Reports the user's refusal with the request code the activity used, so nothing is
        // written and the settings dialog follows.
        activity.onRequestPermissionsResult(ShareMaster.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, savedFiles().length);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_storage_save_settings), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result, so returning from it calls back into the
        // activity.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result code is 0, which is Activity.RESULT_CANCELED, and the data is null. Saving
        // after this therefore depends on the permission now being granted, not on the result.
        shadowOf(activity).receiveResult(settings, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, savedFiles().length);
    }
}
