/*
 * Launches a station and follows the banner ad chain it creates. The test checks which network is
 * drawn, how the waterfall walks its slots on view selection, and how the station's destroy
 * reaches the drawn network.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {

	@Test
	public void stationStartDrawsItsBannerNetworkWhichHearsTheLifecycleAndFallsBack() throws Exception {
		// Both statics are nulled first, so the launch below must draw a fresh network and ad unit
		// rather than reuse ones from an earlier test.
		Field drawn = AdWaterfall.class.getDeclaredField("adMobProvider");
		drawn.setAccessible(true);
		drawn.set(null, null);
		Field unit = AdSelector.class.getDeclaredField("adUnit");
		unit.setAccessible(true);
		unit.set(null, null);

		new StationLauncher.Host().bindServices();
		ActivityController<Activity> station = StationLauncher.launch("Radio30873");
		Activity activity = station.get();

		// The station's start drew the banner network and the interstitial unit; the stand-ins
		// have no ad, so nothing is shown and the station keeps its list.
		SlidingBannerView banner = (SlidingBannerView) drawn.get(null);
		assertTrue(banner instanceof AdMobProvider);
		assertTrue(banner.waterfall instanceof AdWaterfall);
		assertFalse(banner.hidden);
		assertTrue(((AdUnit) unit.get(null)).ready);
		assertNull(activity.findViewById(R.id.ad_standin));
		assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);

		// The stand-in has no ad: the walk goes on past it to the last slot and leaves its view.
		AdWaterfall waterfall = (AdWaterfall) banner.waterfall;
		FrameLayout slot = new FrameLayout(activity);
		View placeholder = new View(activity);
		slot.addView(placeholder);
		// Selecting the placeholder swaps it, inside its parent slot, for a view with id
		// ad_standin; the slot still has one child.
		waterfall.onViewSelected(placeholder);
		assertEquals(1, slot.getChildCount());
		View adView = slot.getChildAt(0);
		assertEquals(R.id.ad_standin, adView.getId());
		// Selecting that last view again changes nothing, since the walk has nowhere left to go.
		waterfall.onViewSelected(adView);
		assertSame(adView, slot.getChildAt(0));

		// A reset starts the walk again at the first network.
		waterfall.onReset();
		waterfall.onViewSelected(adView);
		// After the reset the same selection yields a new ad_standin view in place of the old one.
		assertNotSame(adView, slot.getChildAt(0));
		assertEquals(R.id.ad_standin, slot.getChildAt(0).getId());

		// The station's destroy reaches the drawn network through the dispatcher.
		station.pause().stop().destroy();
		assertTrue(banner.hidden);
	}
}
