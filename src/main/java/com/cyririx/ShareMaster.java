/*
 * Activity that lets the user share an image to one of three social apps or a system chooser, or
 * save it to the gallery. On the first window focus it looks up the buttons and attaches their
 * listeners. Each share listener saves the bitmap from getShareBitmap through SavePictureHelper
 * the first time, caches the URI in photoUri, and launches an intent built by
 * shareViaSocialNetwork or shareListAllShareOptions. A separate save path starts at
 * checkPermissionAndRun, which obtains storage permission (with rationale and settings dialogs
 * when refused) and then writes a PNG on a background InitTask. The static CURRENT_SHARE records
 * the chosen target so onShareTaskFinished can pick its message, and IronSource interstitials are
 * offered after saves and share callbacks.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ironsource.mediationsdk.IronSource;
import com.cyririx.helpers.AndroidFileIO;
import com.cyririx.helpers.FileIO;
import com.cyririx.helpers.SavePictureHelper;
import com.cyririx.helpers.SingleMediaScanner;
import com.cyririx.helpers.share.ShareManager;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareMaster extends Activity implements ShareManager.IShareTaskStatus {
    /**
     * Last share target picked by a button. It is static, so every instance shares it, and
     * onShareTaskFinished reads it to choose a toast; -1 matches no target.
     */
    public static int CURRENT_SHARE = -1;
    public static final int FACE = 0;
    public static final int TWITTER = 1;
    public static final int CUSTOM = 3;
    public static final int INSTAGRAM = 4;
    boolean firstInit = true;
    ProgressBar progressBar;
    /**
     * True while InitTask runs; reset to false when the task finishes or is cancelled.
     */
    boolean taskExecute = false;
    private ImageView facebookImageView;
    private ImageView twitterImageView;
    private ImageView saveGalleryImageView;
    private ImageView shareImageView;

    private ImageView instagramImageView;
    /**
     * URI of the saved image. Once set, every share button reuses it so the bitmap is saved only
     * once; the gallery button replaces it with its own newly saved copy.
     */
    protected Uri photoUri;
    /**
     * Used both for the storage permission request and for the app-settings screen, so both
     * answers lead back to the same save path.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE=102;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Setup runs only on the first focus change; clearing firstInit makes later focus changes
        // skip it.
        if (firstInit) {
            progressBar = findViewById(R.id.progressBar);
            firstInit = false;

            //set up the Facebook button
            facebookImageView = findViewById(R.id.facebookImageView);
            facebookImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Recorded first so that onShareTaskFinished can tell which target was
                        // chosen.
                        CURRENT_SHARE = FACE;
                        if(photoUri == null) {
                            photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this,"share", getString(R.string.app_name), getShareBitmap(), true);
                        }
                        // shareViaSocialNetwork returns null when no matching app is installed;
                        // the catch below shows the not-installed message for any
                        // NullPointerException in this handler.
                        startActivity(shareViaSocialNetwork(FACE, photoUri, getPackageManager()));
                    } catch (NullPointerException n) {
                        Toast.makeText(ShareMaster.this, getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //set up the Twitter button
            twitterImageView = findViewById(R.id.twitterImageView);
            twitterImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        CURRENT_SHARE = TWITTER;
                        if(photoUri == null) {
                            photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this,"share", getString(R.string.app_name), getShareBitmap(), true);
                        }
                        startActivity(shareViaSocialNetwork(TWITTER, photoUri, getPackageManager()));
                    } catch (NullPointerException n) {
                        Toast.makeText(ShareMaster.this, getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            instagramImageView = findViewById(R.id.instagramImageView);
            instagramImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        CURRENT_SHARE = INSTAGRAM;
                        if(photoUri == null) {
                            photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this,"share", getString(R.string.app_name), getShareBitmap(), true);
                        }
                        startActivity(shareViaSocialNetwork(INSTAGRAM, photoUri, getPackageManager()));
                    } catch (NullPointerException n) {
                        Toast.makeText(ShareMaster.this, getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            saveGalleryImageView = findViewById(R.id.saveGalleryImageView);
            saveGalleryImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The timestamp runs from year to second as 14 digits, so each press gets a
                    // new name unless two presses land in the same second.
                    String name = "Picture_"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                    // The last argument is false here, while the share buttons pass true with the
                    // fixed name "share". The result overwrites photoUri, so later shares reuse
                    // this gallery copy.
                    photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this, name,getString(R.string.app_name), getShareBitmap(), false);
                    Toast.makeText(ShareMaster.this, getString(R.string.ImageSavedToGalleryMessage), Toast.LENGTH_SHORT).show();
                }
            });

            shareImageView = findViewById(R.id.shareImageView);
            shareImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CURRENT_SHARE = CUSTOM;
                    if(photoUri == null) {
                        photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this,"share", getString(R.string.app_name),getShareBitmap(), true);
                    }
                    // Unlike the social buttons there is no catch, because
                    // shareListAllShareOptions always builds an intent.
                    startActivity(shareListAllShareOptions(photoUri));
                }
            });
        }
    }

    /**
     * Builds an ACTION_SEND image intent restricted to one app's package. It returns null when
     * that app is absent or when sharevia is not one of the three social constants; for example,
     * CUSTOM (3) falls through to the final return.
     */
    public Intent shareViaSocialNetwork(int sharevia, Uri imageUri, PackageManager packageManager) {
        boolean installed;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM,  imageUri);
        switch (sharevia) {
            case FACE:
                intent.setPackage("com.facebook.katana");
                // For this target a second package is tried when the first is missing, and the
                // intent is retargeted only if that fallback is present.
                installed = isPackageInstalled("com.facebook.katana", packageManager);
                if (installed) {
                    return intent;
                } else {
                    installed = isPackageInstalled("com.facebook.lite", packageManager);
                    if (installed) {
                        intent.setPackage("com.facebook.lite");
                        return intent;
                    } else {
                        return null;
                    }
                }
            case TWITTER:
                intent.setPackage("com.twitter.android");
                installed = isPackageInstalled("com.twitter.android", packageManager);
                if (installed) {
                    return intent;
                } else {
                    return null;
                }
            case INSTAGRAM:
                intent.setPackage("com.instagram.android");
                installed = isPackageInstalled("com.instagram.android", packageManager);
                if (installed) {
                    return intent;
                } else {
                    return null;
                }
        }
        return null;
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
     * installed, and that exception is mapped to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Wraps a generic image send in a system chooser with no title. The read-URI grant lets
     * whichever app is picked open the content URI.
     */
    public Intent shareListAllShareOptions(Uri imageUri){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/*");
        return Intent.createChooser(share, null);
    }

    /**
     * Returns null in this class; InitTask checks for null before compressing.
     */
    protected Bitmap getShareBitmap(){
        return null;
    }

    public void saveImageAs(){
        getShareBitmap();
        saveImage();
    }
    /**
     * Runs InitTask on the thread-pool executor, so it can run alongside other AsyncTasks instead
     * of queueing on the default serial executor.
     */
    public void saveImage(){
        InitTask initTask = new InitTask();
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Entry point for saving. If storage permission is already granted it saves at once; otherwise
     * it asks, and the answer arrives in onRequestPermissionsResult.
     */
    public void checkPermissionAndRun(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_EXTERNAL_STORAGE_CODE);
        }else{
            saveImageAs();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, does nothing. Only the first
        // entry is read, since exactly one permission is requested.
        if(grantResults.length >0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                saveImageAs();
            }else if(grantResults[0]== PackageManager.PERMISSION_DENIED){
                // True when the user refused without choosing never-ask-again, so asking again can
                // still work. The else branch covers a permanent refusal, where only the settings
                // screen can grant the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(ShareMaster.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.permission_denied));
                    alertDialogBuilder.setMessage(getString(R.string.permission_storage_save));
                    alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(ShareMaster.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    // Declining just closes the dialog without saving.
                    alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.permission_denied));
                    alertDialogBuilder.setMessage(getString(R.string.permission_storage_save_settings));
                    alertDialogBuilder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Started for a result with the same request code, so onActivityResult
                            // rechecks the permission on return.
                            startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_EXTERNAL_STORAGE_CODE:
                // The settings screen reports nothing about the permission, so it is checked
                // directly; if it is still refused, nothing happens.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                    saveImageAs();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Writes the share bitmap as a PNG on a background thread, showing the progress bar meanwhile
     * and offering an ad afterwards. The Boolean result is false only when an IOException occurs.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params){//Time intensive work
            FileIO fileIO = new AndroidFileIO(ShareMaster.this);
            try {
                // The name is the current time in milliseconds followed by ".png".
                String filename = String.valueOf(System.currentTimeMillis()) + ".png";
                OutputStream outStream = fileIO.writeFile(filename);
                try {
                    if(getShareBitmap() != null) {
                        // PNG is lossless, so the quality value 100 has no effect. With a null
                        // bitmap nothing is compressed, yet the stream is still closed and true is
                        // still returned.
                        getShareBitmap().compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                    }
                } finally {
                    // Closed in finally, so the stream is released even when compress or flush
                    // throws.
                    outStream.close();
                }
                // Runs only after the stream is closed, so SingleMediaScanner receives the
                // finished file.
                new SingleMediaScanner(ShareMaster.this,fileIO.returnFile(filename));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        /**
         * Runs on the UI thread before doInBackground, so the progress bar is visible for the
         * whole write.
         */
        @Override
        protected void onPreExecute(){
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean result){
            // A failed write shows no message, but the cleanup and the ad below run either way.
            if(result){
                Toast.makeText(ShareMaster.this, getString(R.string.ImageSavedToGalleryMessage), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            taskExecute = false;
            if(IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            }
        }
        /**
         * Same cleanup as onPostExecute without the success toast, because a cancelled task skips
         * onPostExecute.
         */
        @Override
        protected void onCancelled()
        {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            taskExecute = false;
            if(IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            }
        }
    }

    /**
     * Callback from ShareManager. On failure, CURRENT_SHARE picks the message, and CUSTOM or the
     * initial -1 shows none. The interstitial is offered whether or not the share succeeded.
     */
    @Override
    public void onShareTaskFinished(boolean success, String message) {
        if(!success){
            switch (CURRENT_SHARE) {
                case FACE:
                    Toast.makeText(this, getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
                    break;
                case TWITTER:
                    Toast.makeText(this, getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
                    break;
                case INSTAGRAM:
                    Toast.makeText(this, getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        if(IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    /**
     * Forwards the resume to the ShareManager singleton.
     */
    @Override
    public void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();
    }
}
