package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30893Test {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		Radio30893 radio = Radio30889Test.start("Radio30893", service);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith("Radio 30893 live | ") && rows.contains("\nRadio 30893 station ID | "));
		assertEquals(radio.playlist.getItem(0), Radio30889Test.play(radio, service, radio.playlist));
	}
}
