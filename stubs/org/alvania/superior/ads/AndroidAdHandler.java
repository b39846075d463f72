package org.alvania.superior.ads;

import android.util.Log;

/**
 * Stand-in for the AdMob banner and interstitial, which no registry here serves: it keeps whether
 * an interstitial is loaded and shown and whether the banner is up, and logs each call.
 */
public class AndroidAdHandler implements AdHandler {
    public static final String TAG = "Ads";
    public boolean interstitialLoaded;
    public boolean interstitialShown;
    public boolean bannerShown;

    @Override
    public void hideAd() {
        bannerShown = false;
        Log.i(TAG, "hideAd");
    }

    @Override
    public void showAd() {
        bannerShown = true;
        Log.i(TAG, "showAd");
    }

    @Override
    public void loadInterstitial() {
        interstitialLoaded = true;
        interstitialShown = false;
        Log.i(TAG, "loadInterstitial");
    }

    /**
     * Main.render asks for this every frame, so a call with nothing loaded is not logged.
     */
    @Override
    public void showInterstitial() {
        if (interstitialLoaded) {
            interstitialLoaded = false;
            interstitialShown = true;
            Log.i(TAG, "showInterstitial");
        }
    }

    @Override
    public void disableAds() {
        bannerShown = false;
        interstitialLoaded = false;
        Log.i(TAG, "disableAds");
    }
}
