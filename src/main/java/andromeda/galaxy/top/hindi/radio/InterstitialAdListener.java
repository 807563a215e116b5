package andromeda.galaxy.top.hindi.radio;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener
{
    final AdMobAdUnit interstitial;

    InterstitialAdListener(AdMobAdUnit admobadunit)
    {
        interstitial = admobadunit;
    }

    /**
     * Both callbacks run requestEnded. Only this one goes on to interstitialAd, and only when it is
     * non-null.
     */
    public final void onAdLoaded()
    {
        AdMobAdUnit.requestEnded(interstitial);
        if(interstitial.interstitialAd != null && interstitial.interstitialAd.isLoaded())
            interstitial.interstitialAd.show();
    }

    public final void onAdFailedToLoad(int errorCode)
    {
        AdMobAdUnit.requestEnded(interstitial);
    }
}
