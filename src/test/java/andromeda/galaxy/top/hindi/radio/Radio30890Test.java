/*
 * Tests Radio30890. The first test starts and plays it. The second keeps the controller so it can
 * check the cache binding right after start, then stop the activity and check that the flag is
 * cleared. It also counts the service connections that the application has unbound.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Radio30890Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/**
	 * This is the shared start check: two rows, live and station ID, and the first item of the
	 * list is the one played.
	 */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30890 radio = host.start("Radio30890");
		StationLauncher.assertRows(radio, "Radio 30890 live", "Radio 30890 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** The cache service is bound from onStart to onStop, so the cache states reach the rows. */
	@Test
	public void bindsTheCacheServiceWhileStarted() throws Exception {
		ActivityController<Radio30890> controller = host.startController("Radio30890");
		Radio30890 radio = controller.get();
		// Both the flag and the service object must be set by the time start returns.
		assertTrue(radio.cacheBound);
		assertNotNull(radio.cacheService);
		// Both pause and stop are needed, because the test description ties the binding to onStop.
		controller.pause().stop();
		assertFalse(radio.cacheBound);
		// The count covers every unbind in the application so far, so stop must release exactly
		// two connections, and the cleared flag shows the cache one is among them.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
