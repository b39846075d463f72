/*
 * Platform hook through which AdManager shows, hides, loads and disables ads.
 */
package org.alvania.superior.ads;

public interface AdHandler {
    void hideAd();
    void showAd();
    void loadInterstitial();
    void showInterstitial();
    void disableAds();
}
