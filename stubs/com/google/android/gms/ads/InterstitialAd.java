/*
 * Stand-in for the ad SDK's interstitial ad that AdMobAdUnit holds. Ads are not rebuilt here:
 * a() tells whether an ad is loaded, which is never, and b() would show it.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean a() {
        return false;
    }

    public void b() {
    }
}
