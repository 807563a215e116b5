package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30893Test extends Radio30889Test {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = Radio30889Test.audioService();
		Radio30893 radio = start("Radio30893", service);
		assertRows(radio, "Radio 30893 live", "Relay", "Radio 30893 station ID");
		assertEquals(radio.playlist.getItem(0), play(radio, service, radio.playlist));
	}
}
