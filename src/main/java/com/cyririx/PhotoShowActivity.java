/*
 * Shows a chosen photo under a swappable overlay image ("skin") taken from drawable resources, and
 * captures the composite for sharing. onCreate counts the drawables whose names start with "skin",
 * reads the starting overlay number from Constants and reads the source activity from the intent.
 * The first window focus change loads the photo in camera or gallery mode, fits it to the screen,
 * centers it with a new matrix and adds the overlay. Next and previous buttons cycle through the
 * overlays with wrap-around, and onResume re-adds the current one. When the activity finishes
 * without photoSaved set, a photo that came from the camera is deleted through the content
 * resolver.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyririx.customComponents.DrawOnTopPhotoView;
import com.cyririx.helpers.AdsHelper;
import com.cyririx.helpers.Constants;
import com.cyririx.helpers.ExifUtil;
import com.cyririx.helpers.OnImageTouchListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class PhotoShowActivity extends ShareMaster implements View.OnClickListener, AdsHelper.AdsHelperListener {

    /**
     * Number of drawables found by listRaw("skin"); this is the upper bound for the 1-based
     * overlay number that displayNextSkin and displayPrevSkin wrap around.
     */
    static int NumOfSkins;
    /**
     * Replaced with a fresh Matrix each time a photo is loaded, then applied to
     * photographyImageView; being public and static, other classes can reach it.
     */
    public static Matrix matrix;
    /**
     * When true at onStop, a finishing activity keeps its camera photo; the navigation buttons,
     * onBackPressed and every onStop clear it.
     */
    public static boolean photoSaved;
    public static boolean discarded;
    public static boolean skinSelectedFromGallery;

    // Resources

    public ArrayList<Integer> resources;
    /**
     * Filled by listRaw alongside resources, so index i of both lists describes the same drawable.
     */
    public ArrayList<String> names;

    public String activityName;
    /**
     * Core Elements
     **/
    public Activity activity;
    public Display display;
    public ImageView photographyImageView;
    public RelativeLayout imageSkinRelLayout;
    private ImageView nextImageView;
    private ImageView prevImageView;
    public RelativeLayout skinSelectorRelativeLayout;
    public Uri photoUri;
    Intent intent;
    LinearLayout shareLayout;
    ImageView nextBtn;

    DrawOnTopPhotoView skinDrawOnTopView;

    /**
     * Image variables
     **/
    public Bitmap photoSkin = null;
    /**
     * 1-based overlay number that addOverlaySkin turns into the drawable name "skin" plus the
     * number. It is static, but onCreate overwrites it from Constants.
     */
    static int currentIdSkin = 1;
    /**
     * Logic Vars
     **/
    boolean saveFromCamera = false;
    /**
     * Limits the photo load in onWindowFocusChanged to the first focus change, so later focus
     * changes do not reload the photo.
     */
    boolean firstIN = true;
    File f;

    String path;

    /**
     * Private Methods
     **/
    private void findViews() {
        photographyImageView = findViewById(R.id.photographyImageView);
        imageSkinRelLayout = findViewById(R.id.imageContentRelativeLayout);
        nextImageView = findViewById(R.id.NextImageView);
        prevImageView = findViewById(R.id.PrevImageView);
        skinSelectorRelativeLayout = findViewById(R.id.skinSelectorRelativeLayout);
        shareLayout = findViewById(R.id.shareLayout);
        nextBtn = findViewById(R.id.nextBtn);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_show_activity);
        activity = this;

        // unlock photo capture method ( camera )
        CameraActivity.lockedClick = false;

        /**
         * Start core
         */
        display = getWindowManager().getDefaultDisplay();

        // Must run before NumOfSkins is read, since it creates the resources list.
        listRaw("skin");
        NumOfSkins = resources.size();

        currentIdSkin = Constants.getInstance().currSkin;
        intent = getIntent();
        activityName = intent.getStringExtra("activity");
        // Without an "activity" extra the photo is treated as coming from the gallery, so
        // onWindowFocusChanged reads the "photoUri" extra.
        if (activityName == null) {
            activityName = "gallery";
        }

        findViews();

        nextImageView.setOnClickListener(this);
        prevImageView.setOnClickListener(this);

        skinSelectorRelativeLayout.setVisibility(View.GONE);
        photographyImageView.setImageBitmap(null);

        // Add finish screen if necessary
        if (getResources().getBoolean(R.bool.hasFinishScreen)) {
            // The share buttons are hidden and the next button becomes a done button that stores
            // the composite in Constants.shareBitmap, where ShareActivity picks it up in onCreate.
            shareLayout.setVisibility(View.GONE);
            nextBtn.setImageResource(getResources().getIdentifier("done_btn" , "drawable", getPackageName()));
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.getInstance().shareBitmap = getShareBitmap();
                    Intent intent = new Intent(PhotoShowActivity.this, ShareActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void onWindowFocusChanged(boolean focus) {

        if (firstIN) {
            // Camera mode reads the "photoPath" extra and finishes the activity if the photo
            // cannot be decoded; gallery mode reads "photoUri".
            if (activityName.equals("camera")) {
                // Load photo from Camera activity and show it
                String photoPath = intent.getStringExtra("photoPath");
                photoUri = Uri.parse(photoPath);
                setActivityForCameraMode();
            } else {
                photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
                setActivityForGalleryMode();
            }

            skinSelectorRelativeLayout.setVisibility(View.VISIBLE);
            firstIN = false;
        }
        super.onWindowFocusChanged(focus);
    }

    /**
     * FUNCTIONS
     **/
    private void setActivityForCameraMode() {

        // Load photo from URI
        Bitmap loadedPhoto = loadPhotoFromUri(photoUri);

        if (loadedPhoto == null) {
            finish();
            return;
        }

        photographyImageView.setScaleType(ImageView.ScaleType.MATRIX);
        photographyImageView.setImageBitmap(loadedPhoto);

        matrix = new Matrix();
        // load camera photo centered
        if (loadedPhoto.getWidth() <= display.getWidth() && loadedPhoto.getHeight() <= display.getHeight()) {
            matrix.postTranslate((display.getWidth() - loadedPhoto.getWidth()) / 2, (display.getHeight() - loadedPhoto.getHeight()) / 2);
        }
        photographyImageView.setImageMatrix(matrix);
        photographyImageView.setOnTouchListener(new OnImageTouchListener());
        photographyImageView.requestFocus();
        addOverlaySkin(currentIdSkin);
    }

    private void setActivityForGalleryMode() {

        // photoSkin briefly holds the photo here; addOverlaySkin below replaces it with the
        // overlay bitmap, while photographyImageView keeps showing the photo.
        photoSkin = loadPhotoFromUri(photoUri);

        photographyImageView.setScaleType(ImageView.ScaleType.MATRIX);
        photographyImageView.setImageBitmap(photoSkin);

        matrix = new Matrix();
        // load gallery photo centered
        if(photoSkin != null && display != null) {
            matrix.postTranslate((display.getWidth() - photoSkin.getWidth()) / 2, (display.getHeight() - photoSkin.getHeight()) / 2);
        }
        photographyImageView.setImageMatrix(matrix);
        photographyImageView.setOnTouchListener(new OnImageTouchListener());

        addOverlaySkin(currentIdSkin);
    }

    private void addOverlaySkin(int overlayedSkinId) {

        // Remove previous overlay
        imageSkinRelLayout.removeView(skinDrawOnTopView);

        // Clear previous image
        if(photoSkin != null && photoSkin.isRecycled()) {
            photoSkin = null;
        }

        // For overlay number 3 the drawable "skin3" is used; if it does not exist (identifier 0),
        // the lookup falls back to "skin3_locked".
        int idSkin = getResources().getIdentifier("skin" + String.valueOf(overlayedSkinId), "drawable", getPackageName());
        if(idSkin == 0) {
            // No full version available
            idSkin = getResources().getIdentifier("skin" + String.valueOf(overlayedSkinId)+"_locked", "drawable", getPackageName());
        }
        photoSkin = BitmapFactory.decodeResource(getResources(), idSkin);
        skinDrawOnTopView = new DrawOnTopPhotoView(getApplicationContext(), photoSkin);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        skinDrawOnTopView.setLayoutParams(params);
        imageSkinRelLayout.addView(skinDrawOnTopView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Button next
            case R.id.NextImageView:
                    // Changing the overlay clears photoSaved and the file reference f before the
                    // new overlay is shown.
                    if (photoSaved) {
                        photoSaved = false;
                    }
                    f = null;
                    displayNextSkin();
                break;
            // Button previous
            case R.id.PrevImageView:

                    if (photoSaved) {
                        photoSaved = false;
                    }
                    f = null;
                    displayPrevSkin();
                break;
        }
    }

    private void displayPrevSkin() {

        // Wraps backwards: with 5 overlays, 3 becomes 2 and 1 becomes 5.
        if (currentIdSkin >= 1) {
            if (currentIdSkin == 1) {
                currentIdSkin = NumOfSkins;
            } else {
                currentIdSkin = currentIdSkin - 1;
            }
            addOverlaySkin(currentIdSkin);
        }
    }

    private void displayNextSkin() {

        // Wraps forwards: with 5 overlays, 4 becomes 5 and 5 becomes 1.
        if (currentIdSkin <= NumOfSkins) {
            if (currentIdSkin == NumOfSkins) {
                currentIdSkin = 1;
            } else {
                currentIdSkin = currentIdSkin + 1;
            }
            addOverlaySkin(currentIdSkin);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Default Functions Override
     **/
    @Override
    protected Bitmap getShareBitmap() {
        // Returns the drawing cache of the container that holds both photo and overlay, which is
        // the composite as displayed; onResume turns the cache off again.
        imageSkinRelLayout.setDrawingCacheEnabled(true);
        return imageSkinRelLayout.getDrawingCache();
    }

    public Bitmap loadPhotoFromFile(String path) {

        Bitmap photoPreview = null;

        try {

            File imgFile = new File(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full size in ARGB_8888; any exception is logged and null is returned.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            photoPreview = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

        } catch (Exception e) {
            Log.e("loadPhotoFromFile", "Error while loading photo..." + e.toString());
        }

        return photoPreview;
    }

    private Bitmap loadPhotoFromUri(Uri photoUri) {

        Bitmap bitmap = null;
        Bitmap rotatedBitmap;

        // Resize url photo
        // Find the dimensions of the display
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display size in pixels is the box the decoded photo is fitted into.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        InputStream in = null;
        try {
            // Decode the image file into a Bitmap
            bmOptions.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(photoUri);

            bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
            // ExifUtil.rotateBitmap receives the Uri string and the decoded bitmap, and its result
            // is what gets scaled.
            rotatedBitmap = ExifUtil.rotateBitmap(photoUri.toString(), this, bitmap);

            // Scale photo between view size and photo size
            if (rotatedBitmap != null) {
                float scale;
                // The smaller ratio fits the whole photo inside the display while keeping its
                // aspect. A 4000x3000 photo on 1080x1920 gives min(0.27, 0.64) = 0.27, which is
                // 1080x810. A 540x540 photo gives min(2.0, 3.56) = 2.0, so small photos are
                // enlarged.
                scale = Math.min((float) width / rotatedBitmap.getWidth(), (float) height / rotatedBitmap .getHeight());
                rotatedBitmap = scaleImage(rotatedBitmap, scale);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early return.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rotatedBitmap;
    }

    private Bitmap scaleImage(Bitmap original, float scale) {

        Bitmap scaled;
        Matrix m = new Matrix();

        m.postScale(scale, scale);

        // Filtering smooths the resampled pixels. createBitmap may hand back the original bitmap
        // when the matrix changes nothing, and either bitmap is returned.
        scaled = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);

        return scaled == original ? original : scaled;
    }

    public void discardPhoto() {
        // Only photos that came from the camera are deleted; gallery sources are never deleted
        // here.
        if (activityName.equals("camera") && photoUri != null)
            getContentResolver().delete(photoUri, null, null);
    }

    public void deleteFileFromMediaStore(final File file) {
        String canonicalPath;
        try {

            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri = null;
        // Above API 10 the generic Files table is searched; otherwise the Images table is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            uri = MediaStore.Files.getContentUri("external");
        } else {
            uri = MediaStore.Images.Media.getContentUri("external");
        }
        // Rows are matched on the DATA column. If none match the canonical path and the absolute
        // path differs, for example through a symbolic link, the absolute path is tried.
        final int result = getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                getContentResolver()
                        .delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void exitWithoutSaving() {
        discardPhoto();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleanup runs only when the activity is finishing and the photo was not saved; at this
        // point photoSkin holds the overlay bitmap, and that bitmap is recycled.
        if (isFinishing() && !photoSaved) {
            if (!this.saveFromCamera)
                discardPhoto();
            if (photoSkin != null) {
                photoSkin.recycle();
                photoSkin = null;
            }
            Log.d("ON STOP", "Cleaning...");
        }

        // photoSaved is static, so it is reset on every stop and does not carry over to a later
        // instance.
        if (photoSaved == true) {
            photoSaved = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        intent = getIntent();

        // Camera intents have no "photoUri" extra, so Uri.parse(null) throws a
        // NullPointerException and the "photoPath" extra is used instead.
        try {
            photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
        } catch (Exception e) {
            photoUri = Uri.parse(intent.getExtras().getString("photoPath"));
        }

        if (photoUri != null) {
            // onResume runs before the first focus change, so the overlay is added here and again
            // by the camera or gallery mode setup; addOverlaySkin removes the earlier view each
            // time.
            imageSkinRelLayout.setDrawingCacheEnabled(false);

            addOverlaySkin(currentIdSkin);

            skinSelectedFromGallery = false;
        } else {
            finish();
        }

        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The static flags are cleared before leaving, and unless saveFromCamera is set, a camera
        // photo is deleted through exitWithoutSaving.
        discarded = false;
        photoSaved = false;

        if (!this.saveFromCamera)
            exitWithoutSaving();
        finish();
    }

    public void listRaw(String folder) {
        // Collects every generated R.drawable field whose name starts with the prefix and resolves
        // its id by name; the order follows reflection order, which Java does not guarantee.
        Field[] drawables = com.cyririx.R.drawable.class.getFields();

        resources = new ArrayList<Integer>();
        names = new ArrayList<String>();

        for (Field f : drawables) {
            if (f.getName().startsWith(folder)) {
                int rID = getResources().getIdentifier(f.getName(), "drawable", getPackageName());
                names.add(f.getName());
                resources.add(rID);
            }
        }
    }

    @Override
    public void onLoadingSplashClose() {
    }

    @Override
    public void onInterstitialLoaded(String pPlacementTag) {
    }

    @Override
    public void onInterstitialClosed(String pPlacementTag) {
    }

    @Override
    public void onInterstitialFailed(String pPlacementTag) {

    }
}
