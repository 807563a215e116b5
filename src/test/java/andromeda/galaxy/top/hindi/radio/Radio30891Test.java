package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Radio30891Test extends Radio30889Test {

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = Radio30889Test.audioService();
		Radio30891 radio = start("Radio30891", service);
		assertRows(radio, "Radio 30891 live", "Relay", "Radio 30891 station ID");
		assertEquals(radio.playlist.getItem(0), play(radio, service, radio.playlist));
	}

	/** An asset that can't be opened still gets the track info dialog, with its title alone. */
	@Test
	public void anAssetThatCannotBeOpenedShowsItsTitleAlone() throws Exception {
		Radio30891 radio = start("Radio30891", Radio30889Test.audioService());
		AudioItemBuilder asset = new AudioItemBuilder(radio.playlist.getItem(2));
		asset.type = PlayerMode.ASSET;
		asset.url = "missing.mp3";
		radio.trackInfoItem = asset.build();
		radio.showDialog(3);
		ShadowLooper.idleMainLooper();
		assertTrue(radio.showingTrackInfo);
		assertEquals("Radio 30891 station ID", radio.trackTitle);
		assertEquals("", radio.trackArtist);
		assertNull(radio.infoTask);
	}
}
