package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30867Test {

	@Rule
	public Radio30865Test.PlsServer server = new Radio30865Test.PlsServer();

	/** Started as the launcher starts it, the station binds its cache service, expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsExpandsShowsItsRowsAndPlays() throws Exception {
		AudioService service = StationLauncher.audioService();
		Radio30867 radio = Radio30865Test.start("Radio30867", service);
		assertTrue(radio.cacheAvailable);
		Radio30865Test.assertRows(radio, "Radio 30867 live", "Relay", "Radio 30867 station ID");
		assertEquals(radio.playlist.getItem(0), Radio30865Test.play(radio, service, radio.playlist));
	}
}
