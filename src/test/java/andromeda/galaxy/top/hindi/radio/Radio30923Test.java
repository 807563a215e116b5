package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30923Test {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = StationLauncher.audioService();
		Radio30923 radio = Radio30865Test.start("Radio30923", service);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith("Radio 30923 live"));
		assertTrue(radio.serviceBound);
		assertTrue(radio.cacheBound);
		assertEquals(radio.playlist.getItem(0), Radio30865Test.play(radio, service, radio.playlist));
	}

	/** The shuffle box turns shuffle on and off again, the repeat box steps off, one, all, off. */
	@Test
	public void indicatorBoxesStepFromTheCurrentModes() throws Exception {
		Radio30923 radio = Radio30865Test.start("Radio30923", StationLauncher.audioService());
		android.view.View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(ShuffleMode.SHUFFLE, radio.playlist.getShuffleMode());
		shuffle.performClick();
		assertEquals(ShuffleMode.SEQUENTIAL, radio.playlist.getShuffleMode());
		for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
			radio.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, radio.playlist.getRepeatMode());
		}
	}
}
