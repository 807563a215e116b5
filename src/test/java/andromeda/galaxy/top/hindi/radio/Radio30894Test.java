package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30894Test {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = Radio30889Test.audioService();
		Radio30894 radio = Radio30889Test.start("Radio30894", service);
		Radio30889Test.assertRows(radio, "Radio 30894 live", "Radio 30894 station ID");
		assertEquals(radio.playlist.getItem(0), Radio30889Test.play(radio, service, radio.playlist));
	}
}
