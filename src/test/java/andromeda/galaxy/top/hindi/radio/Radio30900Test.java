package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30900Test {

	@Test
	public void startsShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30900 radio = Radio30899Test.start("Radio30900", service);
		assertTrue(radio.serviceReady);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith(radio.playlist.getItem(0).getTitle()));
		assertEquals(radio.playlist.getItem(0), Radio30899Test.play(radio, service, radio.playlist, 0));
	}
}
