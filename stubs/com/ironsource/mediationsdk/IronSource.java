package com.ironsource.mediationsdk;

/**
 * Stand-in for the IronSource ad SDK, which no registry serves: no interstitial is ever loaded,
 * so none is shown.
 */
public class IronSource {

    /**
     * Always false in this stub, unlike the IronSource SDK, which reports whether an interstitial
     * has been loaded.
     */
    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
    }
}
