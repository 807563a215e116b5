package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30886Test extends Radio30881Stations {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		Radio30886 radio = Radio30889Test.start("Radio30886", service);
		Radio30889Test.assertRows(radio, "Radio 30886 live", "Radio 30886 station ID");
		assertEquals(radio.playlist.getItem(0), Radio30889Test.play(radio, service, radio.playlist));
	}

	/** The repeat and shuffle boxes step on from the playlist's modes. */
	@Test
	public void repeatAndShuffleBoxesStepOnFromThePlaylistsModes() throws Exception {
		Radio30886 radio = Radio30889Test.start("Radio30886", Robolectric.buildService(AudioService.class).create().get());
		SharedPreferences prefs = radio.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", 0);
		for (String mode : new String[] { "ONE_TRACK", "ALL_TRACKS", "OFF" }) {
			radio.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, prefs.getString("REPEAT_MODE", null));
		}
		for (String mode : new String[] { "SHUFFLE", "SEQUENTIAL" }) {
			radio.findViewById(R.id.indicator_shuffle_box).performClick();
			assertEquals(mode, prefs.getString("PLAYLIST_MODE", null));
		}
	}
}
