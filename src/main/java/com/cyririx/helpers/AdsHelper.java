package com.cyririx.helpers;

import android.app.Activity;

/**
 * Stand-in for the app's ad glue (IronSource interstitials and banners). Ads are not rebuilt:
 * it keeps the listener and loads no banner, so no ad event ever reaches a screen.
 */
public class AdsHelper {

    public interface AdsHelperListener {
        void onLoadingSplashClose();

        void onInterstitialLoaded(String pPlacementTag);

        void onInterstitialClosed(String pPlacementTag);

        void onInterstitialFailed(String pPlacementTag);
    }

    private static final AdsHelper instance = new AdsHelper();
    private AdsHelperListener listener;

    public static AdsHelper getInstance() {
        return instance;
    }

    public void setAdsHelperListener(AdsHelperListener listener) {
        this.listener = listener;
    }

    public void initBanner(Activity activity) {
    }
}
