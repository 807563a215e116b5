package andromeda.galaxy.top.hindi.radio;

import com.google.android.gms.ads.a_2;

final class InterstitialAdListener extends a_2
{
    final AdMobAdUnit interstitial;

    InterstitialAdListener(AdMobAdUnit admobadunit)
    {
        interstitial = admobadunit;
    }

    /**
     * Both callbacks run access$2400. Only this one goes on to interstitialAd, and only when it is
     * non-null.
     */
    public final void a()
    {
        AdMobAdUnit.access$2400(interstitial);
        if(interstitial.interstitialAd != null && interstitial.interstitialAd.a())
            interstitial.interstitialAd.b();
    }

    public final void a(int i)
    {
        AdMobAdUnit.access$2400(interstitial);
    }
}
