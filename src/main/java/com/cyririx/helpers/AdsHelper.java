/*
 * Ad hooks that screens can call freely: one eagerly built instance is shared, and both setters
 * return at once without keeping anything.
 */
package com.cyririx.helpers;

import android.app.Activity;

/**
 * Stand-in for the app's ad glue (IronSource interstitials and banners). Ads are not rebuilt:
 * it loads no banner and has no ad event to report, so the listener is not kept.
 */
public class AdsHelper {

    /**
     * Interstitial callbacks carry the placement tag of the ad they concern.
     */
    public interface AdsHelperListener {
        void onLoadingSplashClose();

        void onInterstitialLoaded(String pPlacementTag);

        void onInterstitialClosed(String pPlacementTag);

        void onInterstitialFailed(String pPlacementTag);
    }

    private static final AdsHelper instance = new AdsHelper();

    public static AdsHelper getInstance() {
        return instance;
    }

    public void setAdsHelperListener(AdsHelperListener listener) {
    }

    public void initBanner(Activity activity) {
    }
}
