/*
 * Starts station Radio30900 through the shared launcher rule and checks its cache flag, its two
 * rows in order and that playback begins at the playlist's first item.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30900Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station binds its cache service, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30900 radio = host.start("Radio30900");
		// The flag must already be true when start returns, so the bind happens during startup.
		assertTrue(radio.cacheBound);
		StationLauncher.assertRows(radio, "Radio 30900 live", "Radio 30900 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}
}
