/*
 * Shows a device photo grid in single-pick mode, hands the first clicked photo to
 * PhotoShowActivity, then closes itself. onCreate configures the grid and the colors of the native
 * ads shown inside it. onResume registers this activity with the AdsHelper singleton and starts
 * its banner. onStop refreshes native ads and stops the grid when the activity goes to the
 * background without finishing. Of the grid and ad callbacks, only itemSingleClicked does any
 * work.
 */
package com.cyririx;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.cyririx.helpers.AdsHelper;

public class GalleryActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener,
                                                                  CustomPickPhotoView.IProgressSetter,
                                                                  AdsHelper.AdsHelperListener {

    private CustomPickPhotoView gridGallery;
    /**
     * Set on the first single click so that repeated taps before finish() takes effect start
     * PhotoShowActivity only once; the shown code never clears it.
     */
    boolean clicked = false;

    private void findViews() {
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViews();
        // If the layout has no gridGallery view, both grid setup and native ad styling are
        // skipped.
        if (gridGallery != null) {
            gridGallery.setProgressSetter(this);
            boolean bShowFrame = true;
            int limit_mode = PickConfig.MODE_SINGLE_PICK;
            int limit = 1;
            // Single-pick mode with a limit of 1 matches itemSingleClicked, which forwards exactly
            // one item.
            gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, limit_mode, limit, bShowFrame, -1, -1, 0, 7, 2);

            // Init ads parameters
            NativeSettings nativeSettings = new NativeSettings(this);
            nativeSettings.setNativeBgdColor(ContextCompat.getColor(this, R.color.nAdGalleryBgdColor));
            nativeSettings.setNativeTitleColor(ContextCompat.getColor(this, R.color.nAdGalleryTitleColor));
            nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(this, R.color.nAdGalleryCtaTextColor));
            nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(this, R.color.nAdGalleryCtaBgdColor));
            nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(this, R.color.nAdGalleryCtaStrokeColor));
            gridGallery.setNativeSettings(nativeSettings);
        }
    }

    @Override
    public void itemDeselected(Object item) {
    }

    @Override
    public void itemSingleClicked(Object item) {
        if(!clicked) {
            clicked = true;
            // Stays empty when the item is neither a Photo nor a String, and the empty string is
            // still sent.
            String pickedItemPath = "";
            if (item instanceof Photo) {
                // From API 24 (N) on, the photo's Uri string is sent; below that, its file path.
                // Either string ends up in Uri.parse in PhotoShowActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    pickedItemPath = ((Photo) item).getUri().toString();
                }
                else {
                    pickedItemPath = ((Photo) item).getPath();
                }
            }
            else if (item instanceof String) {
                pickedItemPath = (String) item;
            }

            Intent photoEditIntent = new Intent(this,  PhotoShowActivity.class);
            // PhotoShowActivity reads "photoUri", and the value "gallery" for "activity" makes it
            // load the photo in gallery mode.
            photoEditIntent.putExtra("photoUri", pickedItemPath);
            photoEditIntent.putExtra("activity", "gallery");
            startActivity(photoEditIntent);
            // Finishing takes the grid off the back stack, so leaving PhotoShowActivity does not
            // return here.
            this.finish();
        }
    }
    @Override
    public void itemClick(Object item) {
    }

    @Override
    public void allSelected() {
    }

    @Override
    public void itemMaxReached(Object maxItem) {
    }

    @Override
    public void itemNumOverflow(Object item) {
    }

    @Override
    public void itemSelected(Object item) {
    }

    @Override
    public void allSelectedFromResources() {
    }

    @Override
    public void allSelectedFromGallery() {
    }

    @Override
    public void dataReady() {
    }

    @Override
    public void startProgressBar() {
    }

    @Override
    public void stopProgressBar() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdsHelper.getInstance() may return null, so ads are used only when it exists.
        // Registering on each resume makes this activity the listener again after
        // PhotoShowActivity or ShareActivity registered themselves.
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Native ads are refreshed and the grid stopped only when the activity goes to the
        // background but stays alive, not while it is finishing.
        if ((gridGallery != null) && !isFinishing()) {
            gridGallery.refreshNativeAds(false, null);
            gridGallery.stop();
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
