package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30887Test extends Radio30881Stations {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		Radio30887 radio = Radio30889Test.start("Radio30887", service);
		Radio30889Test.assertRows(radio, "Radio 30887 live", "Relay", "Radio 30887 station ID");
		assertEquals(radio.playlist.getItem(0), Radio30889Test.play(radio, service, radio.playlist));
	}

	/** The repeat box steps on from the playlist's mode: one track, all tracks, off. */
	@Test
	public void repeatBoxStepsOnFromThePlaylistsMode() throws Exception {
		Radio30887 radio = Radio30889Test.start("Radio30887", Robolectric.buildService(AudioService.class).create().get());
		SharedPreferences prefs = radio.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", 0);
		for (String mode : new String[] { "ONE_TRACK", "ALL_TRACKS", "OFF" }) {
			radio.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, prefs.getString("REPEAT_MODE", null));
		}
	}
}
