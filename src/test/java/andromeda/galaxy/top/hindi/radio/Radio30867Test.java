package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30867Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station binds its cache service, expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30867 radio = host.start("Radio30867");
		assertTrue(radio.cacheAvailable);
		StationLauncher.assertRows(radio, "Radio 30867 live", "Relay", "Radio 30867 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}
}
