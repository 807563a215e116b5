package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Radio30904 keeps a .pls entry, so its rows come through its PlaylistManager (see Radio30899Test). */
@RunWith(RobolectricTestRunner.class)
public class Radio30904Test extends Radio30899Test {

	@Test
	public void startsExpandsItsPlaylistShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30904 radio = start("Radio30904", service);
		assertTrue(radio.cacheServiceBound);
		runManager(Radio30904_PlaylistManager.class);
		runManager(Radio30904_PlaylistManager.class);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith(radio.playlist.getItem(0).getTitle()));
		assertTrue(rows, rows.contains("Relay A"));
		assertEquals(radio.playlist.getItem(0), play(radio, service, radio.playlist, 0));
	}
}
