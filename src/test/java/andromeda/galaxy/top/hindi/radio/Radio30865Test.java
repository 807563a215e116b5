/*
 * Runs the Radio30865 activity under Robolectric through the shared host rule. The first test
 * starts the station, then checks its cache binding, its rows and the first track played. The
 * second test clicks the shuffle and repeat indicator boxes, then reads back both the playlist
 * modes and the strings stored in preferences. Each test starts its own activity, so the clicks
 * always begin from a freshly started playlist.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30865Test {

	/**
	 * The rule gives each test its own host, and host.start hands back the activity named by its
	 * class name.
	 */
	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started, the station binds its cache service too, so its cache connection connects. */
	@Test
	public void startsExpandsShowsItsRowsAndPlays() throws Exception {
		Radio30865 radio = host.start("Radio30865");
		// assertSame, not assertEquals: the activity must hold the very cache object that the host
		// gives out.
		assertSame(host.cache(), radio.mAudioCacheService);
		StationLauncher.assertRows(radio, "Radio 30865 live", "Relay", "Radio 30865 station ID");
		// host.play returns the item that was played, and it must be the first item of the
		// station's list.
		assertEquals(radio.mPlaylist.getItem(0), host.play(radio));
	}

	/** The shuffle box turns shuffle on and off again, the repeat box steps off, one, all, off; both are kept in preferences. */
	@Test
	public void indicatorBoxesStepFromTheCurrentModes() throws Exception {
		Radio30865 radio = host.start("Radio30865");
		android.view.View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(ShuffleMode.SHUFFLE, radio.mPlaylist.getShuffleMode());
		shuffle.performClick();
		assertEquals(ShuffleMode.SEQUENTIAL, radio.mPlaylist.getShuffleMode());
		// Three clicks from the starting mode go round the whole cycle once, so the loop ends at
		// OFF, which the preference check below relies on.
		for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
			radio.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, radio.mPlaylist.getRepeatMode());
		}
		// Mode 0 is MODE_PRIVATE. The file name and keys must match what the activity writes, or
		// both getString calls return their null default.
		android.content.SharedPreferences prefs = radio.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", 0);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
	}
}
