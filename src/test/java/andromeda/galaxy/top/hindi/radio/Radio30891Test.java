/*
 * Tests Radio30891. The first test starts and plays it. The second asks for track info on an asset
 * that cannot be opened and checks the fields the dialog set. The test expects a shown dialog, the
 * row's title, an empty artist and no background info task.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Radio30891Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/**
	 * This test starts the station, then checks its three rows, where Relay is from the .pls
	 * entry, and that the first item is the one played.
	 */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30891 radio = host.start("Radio30891");
		StationLauncher.assertRows(radio, "Radio 30891 live", "Relay", "Radio 30891 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** An asset that can't be opened still gets the track info dialog, with its title alone. */
	@Test
	public void anAssetThatCannotBeOpenedShowsItsTitleAlone() throws Exception {
		Radio30891 radio = host.start("Radio30891");
		// Copies the third row's item so the title stays that of the station ID row, then makes it
		// an asset whose url cannot be opened.
		AudioItemBuilder asset = new AudioItemBuilder(radio.playlist.getItem(2));
		asset.type = PlayerMode.ASSET;
		asset.url = "missing.mp3";
		radio.trackInfoItem = asset.build();
		radio.showDialog(3);
		// Lets the work that showDialog posted run before the fields are read.
		ShadowLooper.idleMainLooper();
		assertTrue(radio.showingTrackInfo);
		assertEquals("Radio 30891 station ID", radio.trackTitle);
		assertEquals("", radio.trackArtist);
		// A null infoTask shows that no lookup was started for the asset, rather than one that is
		// still running.
		assertNull(radio.infoTask);
	}
}
