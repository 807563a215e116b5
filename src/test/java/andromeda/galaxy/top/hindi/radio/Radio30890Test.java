package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Radio30890Test {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = Radio30889Test.audioService();
		Radio30890 radio = Radio30889Test.start("Radio30890", service);
		Radio30889Test.assertRows(radio, "Radio 30890 live", "Radio 30890 station ID");
		assertEquals(radio.playlist.getItem(0), Radio30889Test.play(radio, service, radio.playlist));
	}

	/** The cache service is bound from onStart to onStop, so the cache states reach the rows. */
	@Test
	public void bindsTheCacheServiceWhileStarted() throws Exception {
		ActivityController<Radio30890> controller = Radio30889Test.startController("Radio30890", Radio30889Test.audioService());
		Radio30890 radio = controller.get();
		assertTrue(radio.cacheBound);
		assertNotNull(radio.cacheService);
		controller.pause().stop();
		assertFalse(radio.cacheBound);
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
