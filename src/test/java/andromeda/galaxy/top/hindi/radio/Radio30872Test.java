package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30872Test {

	@Rule
	public Radio30865Test.PlsServer server = new Radio30865Test.PlsServer();

	/** Started as the launcher starts it, the station binds its cache service, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = StationLauncher.audioService();
		Radio30872 radio = Radio30865Test.start("Radio30872", service);
		assertTrue(radio.cacheConnected);
		Radio30865Test.assertRows(radio, "Radio 30872 live", "Radio 30872 station ID");
		assertTrue(radio.serviceBound);
		assertEquals(radio.playlist.getItem(0), Radio30865Test.play(radio, service, radio.playlist));
	}
}
