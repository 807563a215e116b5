/*
 * Covers Radio30873 in three ways. The first test starts and plays it. The second stores a shuffle
 * mode in preferences before start and reads it back from the new playlist. The third calls
 * onPrepareDialog directly with the playlist set to null and a pending asset item, and checks that
 * the pending item is used up without touching the list.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ProgressDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Radio30873Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30873 radio = host.start("Radio30873");
		StationLauncher.assertRows(radio, "Radio 30873 live", "Relay", "Radio 30873 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** The shuffle mode chosen before is the one the station starts with. */
	@Test
	public void startsWithTheSavedShuffleMode() throws Exception {
		// Written before start so the activity can read it when it builds its playlist. commit,
		// not apply, makes the write finish before start runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", 0)
				.edit().putString("PLAYLIST_MODE", ShuffleMode.SHUFFLE.name()).commit();
		Radio30873 radio = host.start("Radio30873");
		assertEquals(ShuffleMode.SHUFFLE, radio.playlist.getShuffleMode());
	}

	/** Recreated with its track info dialog up, the station prepares it again before its list has loaded. */
	@Test
	public void restoredTrackInfoDialogNeedsNoList() throws Exception {
		Radio30873 radio = host.start("Radio30873");
		AudioItemBuilder asset = new AudioItemBuilder();
		asset.url = "station-id.mp3";
		asset.title = "Station ID";
		asset.type = PlayerMode.ASSET;
		// With the playlist set to null, onPrepareDialog must get everything it needs from
		// trackInfoItem alone.
		radio.playlist = null;
		radio.trackInfoItem = asset.build();
		// 3 is the dialog id for track info, the same id the other station tests pass to
		// showDialog.
		radio.onPrepareDialog(3, new ProgressDialog(radio));
		// Preparing the dialog uses up the pending item, so it is null afterwards.
		assertNull(radio.trackInfoItem);
	}
}
