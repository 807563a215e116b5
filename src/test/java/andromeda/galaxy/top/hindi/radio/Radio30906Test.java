package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Radio30906 keeps a .pls entry, so its rows come through its PlaylistManager (see Radio30899Test). */
@RunWith(RobolectricTestRunner.class)
public class Radio30906Test extends Radio30899Test {

	@Test
	public void startsExpandsItsPlaylistShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30906 radio = start("Radio30906", service);
		assertNotNull(radio.audioCacheService);
		runManager(Radio30906_PlaylistManager.class);
		runManager(Radio30906_PlaylistManager.class);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith(radio.playlist.getItem(0).getTitle()));
		assertTrue(rows, rows.contains("Relay A"));
		assertEquals(radio.playlist.getItem(0), play(radio, service, radio.playlist, 0));
	}
}
