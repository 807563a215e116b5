/*
 * Starts Radio30883 through the shared host rule. It checks that its audio cache service is held,
 * then checks the live, Relay and station ID rows and that playing returns the playlist's first
 * item.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30883Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station binds its cache service, expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30883 radio = host.start("Radio30883");
		// Non-null is enough here, because the test checks that the connection delivered a
		// service, not which one.
		assertNotNull(radio.audioCacheService);
		StationLauncher.assertRows(radio, "Radio 30883 live", "Relay", "Radio 30883 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}
}
