/*
 * Starts station Radio30918 through the launcher rule and checks its cache service, its three rows
 * and first-item playback. A second test puts another station's playlist on the shared audio
 * service, restarts the activity and requires the station to keep the very same playlist object
 * and rows.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Radio30918Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started, the station binds its cache service too, so its cache connection connects. */
	@Test
	public void startsExpandsItsPlaylistShowsItsRowsAndPlays() throws Exception {
		Radio30918 radio = host.start("Radio30918");
		assertNotNull(radio.audioCacheService);
		StationLauncher.assertRows(radio, "Radio 30918 live", "Relay", "Radio 30918 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** Bound again while the service plays another station's list, the station keeps its own rows. */
	@Test
	public void keepsItsOwnPlaylistWhenTheServicePlaysAnother() throws Exception {
		Radio30918 radio = host.start("Radio30918");
		Playlist own = radio.playlist;
		// The replacement list is named as Radio30914's, with one track, so it cannot be mistaken
		// for this station's own list.
		host.audio().setPlaylist(new PlaylistBuilder("Radio30914/other", Radio30914.class.getName())
				.addTracks(new String[] {"http://other.example.com/a.mp3"}, new String[] {"Other"}, null, null).build());
		// Stopping and starting again makes the station bind afresh and meet the foreign playlist
		// on the service.
		radio.onStop();
		radio.onStart();
		// Idling the main looper delivers the new connection callback before the checks run.
		ShadowLooper.idleMainLooper();
		// Identity, not equality, is required: the station must not swap in the service's list or
		// a copy of it.
		assertSame(own, radio.playlist);
		// The failure message prints the actual rows, and only the leading live row is required.
		assertTrue(StationLauncher.rows(radio), StationLauncher.rows(radio).startsWith("Radio 30918 live"));
	}
}
