/*
 * Starts station Radio30917 through the launcher rule and checks its cache service, rows and
 * first-item playback, then clicks its repeat indicator three times and reads the playlist's mode
 * after each click to trace a full cycle.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30917Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station binds its cache service, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30917 radio = host.start("Radio30917");
		assertNotNull(radio.audioCacheService);
		StationLauncher.assertRows(radio, "Radio 30917 live", "Radio 30917 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** Its repeat box steps from the playlist's current mode: off, one track, all tracks, off. */
	@Test
	public void repeatBoxStepsThroughTheModes() throws Exception {
		Radio30917 radio = host.start("Radio30917");
		// The first click yields ONE_TRACK, so a freshly started station's playlist must begin in
		// OFF; the third click returning to OFF shows the cycle has exactly three steps.
		radio.findViewById(R.id.indicator_repeat_box).performClick();
		// Each click changes the playlist's own repeat mode, not only the indicator, so the mode
		// is read back from the playlist.
		assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
		radio.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		radio.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
	}
}
