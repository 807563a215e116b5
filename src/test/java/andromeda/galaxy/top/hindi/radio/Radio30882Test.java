package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class Radio30882Test extends Radio30881Stations {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = Radio30889Test.audioService();
		Radio30882 radio = Radio30889Test.start("Radio30882", service);
		assertNotNull("cache service bound", radio.audioCacheService);
		Radio30889Test.assertRows(radio, "Radio 30882 live", "Radio 30882 station ID");
		assertEquals(radio.playlist.getItem(0), Radio30889Test.play(radio, service, radio.playlist));
	}

	/** The repeat and shuffle boxes step on from the playlist's modes. */
	@Test
	public void repeatAndShuffleBoxesStepOnFromThePlaylistsModes() throws Exception {
		Radio30882 radio = Radio30889Test.start("Radio30882", Radio30889Test.audioService());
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

	/** A track queued in the audio cache that the station is bound to shows the download icon in its row. */
	@Test
	public void rowShowsTheCacheStateOfItsTrack() throws Exception {
		Radio30882 radio = Radio30889Test.start("Radio30882", Radio30889Test.audioService());
		int last = radio.playlist.size() - 1;
		radio.audioCacheService.putEntry(radio.playlist.getItem(last).getUrl(), CacheState.QUEUED);
		View row = radio.getListAdapter().getView(last, null, radio.getListView());
		ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
		assertEquals(android.R.drawable.stat_sys_download, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
