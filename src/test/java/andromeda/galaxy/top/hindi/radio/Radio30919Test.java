package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30919Test {

	/** Started, the station binds its cache service too, so its cache connection connects. */
	@Test
	public void startsShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30919 radio = Radio30913Test.start("Radio30919", service);
		assertNotNull(radio.audioCacheService);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith(radio.playlist.getItem(0).getTitle()));
		assertEquals(radio.playlist.getItem(0), Radio30899Test.play(radio, service, radio.playlist, 0));
	}
}
