/*
 * Stand-in for the ad SDK's interstitial ad that AdMobAdUnit holds. Ads are not rebuilt here:
 * isLoaded() tells whether an ad is loaded, which is never, and show() would show it.
 */
package com.google.android.gms.ads;

/**
 * isLoaded is always false and show does nothing here, whereas the SDK reports a finished load and
 * displays the ad.
 */
public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
