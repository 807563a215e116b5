package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30921Test {

	/** Started, the station binds its cache service too, so its cache connection connects. */
	@Test
	public void startsShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30921 radio = Radio30913Test.start("Radio30921", service);
		assertNotNull(radio.audioCacheService);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith(radio.playlist.getItem(0).getTitle()));
		assertEquals(radio.playlist.getItem(0), Radio30899Test.play(radio, service, radio.playlist, 0));
	}

	/** Each tap on an indicator box moves on from the current mode, not from a fixed one. */
	@Test
	public void indicatorBoxesStepFromTheCurrentMode() {
		AudioService service = StationLauncher.audioService();
		Radio30921 radio = Radio30913Test.start("Radio30921", service);
		radio.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(ShuffleMode.SHUFFLE, radio.playlist.getShuffleMode());
		radio.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(ShuffleMode.SEQUENTIAL, radio.playlist.getShuffleMode());
		radio.findViewById(R.id.indicator_repeat_box).performClick();
		radio.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
	}
}
