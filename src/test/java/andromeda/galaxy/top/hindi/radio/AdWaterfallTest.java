package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {

	/** Hands its lifecycle to the tracker as the stations do. */
	public static class Station extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ActivityTracker.activityCreated(this);
		}

		@Override
		protected void onStart() {
			super.onStart();
			ActivityTracker.activityStarted(this);
		}

		@Override
		protected void onDestroy() {
			ActivityTracker.activityDestroyed(this);
			super.onDestroy();
		}
	}

	@Test
	public void lifecycleReachesThePickedNetworkWhichFallsBackThroughTheStandIns() {
		AdWaterfall waterfall = new AdWaterfall();
		SlidingBannerView banner = waterfall.selectAd();
		assertTrue(banner instanceof AdMobProvider);
		assertSame(banner, waterfall.selectAd());
		assertFalse(banner.hidden);

		ActivityController<Station> station = Robolectric.buildActivity(Station.class).setup();
		FrameLayout slot = new FrameLayout(station.get());
		View placeholder = new View(station.get());
		slot.addView(placeholder);

		// The stand-in has no ad: the walk goes on past it to the last slot and leaves its view.
		waterfall.onViewSelected(placeholder);
		assertEquals(1, slot.getChildCount());
		View adView = slot.getChildAt(0);
		assertEquals(R.id.ad_standin, adView.getId());
		waterfall.onViewSelected(adView);
		assertSame(adView, slot.getChildAt(0));

		// A reset starts the walk again at the first network.
		waterfall.onReset();
		waterfall.onViewSelected(adView);
		assertNotSame(adView, slot.getChildAt(0));
		assertEquals(R.id.ad_standin, slot.getChildAt(0).getId());

		station.pause().stop().destroy();
		assertTrue(banner.hidden);
	}
}
