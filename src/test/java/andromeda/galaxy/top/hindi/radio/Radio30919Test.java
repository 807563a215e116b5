/*
 * Starts station Radio30919 through the launcher rule and checks its cache service, its two rows
 * and first-item playback. A second test selects the share entry of a row's context menu and reads
 * the text extra of the activity it starts.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class Radio30919Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station binds its cache service, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30919 radio = host.start("Radio30919");
		assertNotNull(radio.audioCacheService);
		StationLauncher.assertRows(radio, "Radio 30919 live", "Radio 30919 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** Its own share text: the title, then album, artist and year where the track has them, then its address. */
	@Test
	public void shareFromARowNamesTheTrackOnce() throws Exception {
		Radio30919 radio = host.start("Radio30919");
		RoboMenuItem share = new RoboMenuItem(radio);
		// Group 4 and item 1 are the ids the station's context menu handling matches for share.
		share.setGroupId(4);
		share.setItemId(1);
		radio.onContextItemSelected(share);
		// The share intent is the next activity the station starts, so no earlier start must come
		// in between.
		Intent sent = Shadows.shadowOf(radio).getNextStartedActivity();
		// The station ID track yields only its title and address, so it has no album, artist or
		// year, and the title appears once.
		assertEquals("Listening to Radio 30919 station ID http://media.example.com/radio30919/station-id.mp3",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
