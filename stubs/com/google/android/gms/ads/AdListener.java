/*
 * Stand-in for the ad SDK's ad listener that InterstitialAdListener extends. Ads are not
 * rebuilt here: this class only gives the two callbacks, which no ad network calls.
 */
package com.google.android.gms.ads;

/**
 * Both callbacks are empty, as in the SDK's class, which has further ones such as onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
