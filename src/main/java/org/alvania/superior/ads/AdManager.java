/*
 * Static front for ad calls that forwards to the AdHandler registered through setAdHandler, and
 * every call does nothing until one is set. The interstitial calls also return early when GameData
 * reports ads disabled, while hideAd skips that check and showAd has an empty body.
 */
package org.alvania.superior.ads;

import org.alvania.superior.data.GameData;

public class AdManager {
    private static AdManager instance;
    private static AdHandler adHandler;

    public static void hideAd() {
        if (adHandler == null) {
            return;
        }
        adHandler.hideAd();
    }

    public static void setAdHandler(AdHandler handler) {
        adHandler = handler;
    }

    public static void loadInterstitial() {
        if (!GameData.isAdsEnabled()) return;
        if (adHandler != null) {
            adHandler.loadInterstitial();
        }
    }

    public static void showInterstitial() {
        if (!GameData.isAdsEnabled()) return;
        if (adHandler != null) {
            adHandler.showInterstitial();
        }
    }

    public static void showAd() {
    }
}
