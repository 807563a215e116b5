/*
 * An AdUnit that carries an AdMob unit id and a slot for a Google Mobile Ads InterstitialAd.
 */
package andromeda.galaxy.top.hindi.radio;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Stand-in for the AdMob interstitial unit: the network is not rebuilt here, so the unit requests
 * no ad and shows nothing. Its interstitial stays null until a network would load one.
 */
final class AdMobAdUnit extends AdUnit
{
	final String adUnitId;
	InterstitialAd interstitialAd;

	AdMobAdUnit(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	/** A request has ended, loaded or failed: the unit waits to be selected again. */
	static void requestEnded(AdMobAdUnit unit)
	{
		// With ready cleared, the unit counts as ready again only after AdSelector selects it.
		unit.ready = false;
	}
}
