/*
 * Stand-in for the ad SDK's ad listener that InterstitialAdListener extends. Ads are not
 * rebuilt here: this class only gives the two callbacks, which no ad network calls.
 */
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }
}
