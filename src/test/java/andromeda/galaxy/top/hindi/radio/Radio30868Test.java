package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30868Test {

	@Rule
	public Radio30865Test.PlsServer server = new Radio30865Test.PlsServer();

	/** Started as the launcher starts it, the station binds its cache service, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = StationLauncher.audioService();
		Radio30868 radio = Radio30865Test.start("Radio30868", service);
		assertTrue(radio.cacheBound);
		Radio30865Test.assertRows(radio, "Radio 30868 live", "Radio 30868 station ID");
		assertEquals(radio.playlist.getItem(0), Radio30865Test.play(radio, service, radio.playlist));
	}
}
