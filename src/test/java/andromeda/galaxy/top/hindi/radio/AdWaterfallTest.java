package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {

	@Test
	public void lifecycleReachesThePickedNetworkWhichFallsBackThroughTheStandIns() throws Exception {
		AdWaterfall waterfall = new AdWaterfall();
		SlidingBannerView banner = waterfall.selectAd();
		assertTrue(banner instanceof AdMobProvider);
		assertSame(banner, waterfall.selectAd());
		assertFalse(banner.hidden);

		new StationLauncher.Host().bindServices();
		ActivityController<Activity> station = StationLauncher.launch("Radio30873");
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
