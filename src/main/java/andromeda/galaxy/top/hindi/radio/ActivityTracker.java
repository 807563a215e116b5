/*
 * Static relay from each station's lifecycle callbacks to AdWaterfall and AdSelector, so stations
 * do not call the ad classes themselves. Creation shows a banner drawn by a new AdWaterfall and
 * selects an interstitial unit before the create dispatch. Start, resume, pause and destroy are
 * forwarded the same way, and release drops AdSelector's listener. The session and analytics hooks
 * have empty bodies.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;

/**
 * Hands the stations' lifecycle on to the ads: a station's creation draws its banner network and
 * its interstitial unit, and the banner waterfall and the ad selector hear of each activity that
 * is created, started, resumed, paused and destroyed. Analytics has no service
 * here, so the session calls (pause, restart, stop, back) and the analytics hooks send nothing.
 */
public final class ActivityTracker
{
	private ActivityTracker() {
	}

	/**
	 * Called from each station's onCreate. The banner network is drawn and shown first, so that
	 * the lifecycle dispatch reaches the drawn provider; the interstitial unit is selected too.
	 */
	public static void activityCreated(Activity activity)
	{
		// A fresh AdWaterfall is built on each creation. When selectAd returns null no banner is
		// shown, but the create dispatch below still runs.
		SlidingBannerView banner = new AdWaterfall().selectAd();
		if (banner != null)
			banner.show(activity);
		AdSelector.selectAdUnit();
		AdWaterfall.dispatchActivityCreate(activity);
	}

	/** Called from each station's onStart. */
	public static void activityStarted(Activity activity)
	{
		AdWaterfall.dispatchActivityStart(activity);
		// The waterfall hears of the start before AdSelector starts its ads.
		AdSelector.startAds();
	}

	/** Called from each station's onResume. */
	public static void activityResumed(Activity activity)
	{
		AdSelector.resumeAds();
	}

	/** Called from each station's onPause, after pauseSession. */
	public static void activityPaused(Activity activity)
	{
		AdSelector.pauseAds();
	}

	/** Called from each station's onDestroy. */
	public static void activityDestroyed(Activity activity)
	{
		AdWaterfall.dispatchActivityDestroy(activity);
		// The waterfall hears of the destroy before AdSelector destroys its ads.
		AdSelector.destroyAds();
	}

	/** Called once the EULA check is done, whether or not its dialog was shown. */
	public static void release()
	{
		AdSelector.releaseAdListener();
	}

	/** Analytics session hook of onPause; no analytics service here. */
	public static void pauseSession() {
	}

	/** Analytics session hook of onRestart; no analytics service here. */
	public static void restartSession() {
	}

	/** Analytics session hook of onStop; no analytics service here. */
	public static void stopSession() {
	}

	/** Analytics hook of onBackPressed; no analytics service here. */
	public static void backPressed(Activity activity) {
	}

	/** Analytics set-up before the About dialog tells of it; no analytics service here. */
	public static void initialize() {
	}
}
