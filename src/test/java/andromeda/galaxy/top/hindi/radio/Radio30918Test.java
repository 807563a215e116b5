package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio30918 keeps a .pls entry, so its rows come through its PlaylistManager, which fetches the
 * entry from a server on 127.0.0.1 named as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio30918Test {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "[playlist]\nNumberOfEntries=1\nFile1=http://relay.example.com/e.mp3\nTitle1=Relay E\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private static Radio30918 startAndExpand(AudioService service) {
		Radio30918 radio = Radio30913Test.start("Radio30918", service);
		Radio30899Test.runManager(Radio30918_PlaylistManager.class);
		Radio30899Test.runManager(Radio30918_PlaylistManager.class);
		return radio;
	}

	/** Started, the station binds its cache service too, so its cache connection connects. */
	@Test
	public void startsExpandsItsPlaylistShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30918 radio = startAndExpand(service);
		assertNotNull(radio.audioCacheService);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith("Radio 30918 live"));
		assertTrue(rows, rows.contains("Relay E"));
		assertEquals(radio.playlist.getItem(0), Radio30899Test.play(radio, service, radio.playlist, 0));
	}

	/** Bound again while the service plays another station's list, the station keeps its own rows. */
	@Test
	public void keepsItsOwnPlaylistWhenTheServicePlaysAnother() {
		AudioService service = StationLauncher.audioService();
		Radio30918 radio = startAndExpand(service);
		Playlist own = radio.playlist;
		service.setPlaylist(new PlaylistBuilder("Radio30914/other", Radio30914.class.getName())
				.addTracks(new String[] {"http://other.example.com/a.mp3"}, new String[] {"Other"}, null, null).build());
		radio.onStop();
		radio.onStart();
		ShadowLooper.idleMainLooper();
		assertSame(own, radio.playlist);
		assertTrue(StationLauncher.rows(radio), StationLauncher.rows(radio).startsWith("Radio 30918 live"));
	}

	/** Track info of a row shows its tags through the station's own callback; cancel while loading drops the load. */
	@Test
	public void trackInfoShowsTheTagsAndCancelWhileLoadingDropsTheLoad() {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://media.example.com/radio30918/station-id.mp3",
				new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		Radio30918 radio = startAndExpand(StationLauncher.audioService());
		RoboMenuItem trackInfo = new RoboMenuItem(radio);
		trackInfo.setGroupId(6);
		trackInfo.setItemId(2);

		radio.onContextItemSelected(trackInfo);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		background.runAll();
		ShadowLooper.idleMainLooper();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio 30918 station ID", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("The Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		radio.onContextItemSelected(trackInfo);
		ShadowLooper.idleMainLooper();
		Dialog loading = ShadowDialog.getLatestDialog();
		loading.cancel();
		ShadowLooper.idleMainLooper();
		background.runAll();
		ShadowLooper.idleMainLooper();
		assertFalse(loading.isShowing());
		assertEquals(loading, ShadowDialog.getLatestDialog());
		assertNull(radio.loadTask);
		assertNull(radio.trackInfoItem);
	}

	/** Each tap on an indicator box moves on from the current mode, not from a fixed one. */
	@Test
	public void indicatorBoxesStepFromTheCurrentMode() {
		Radio30918 radio = startAndExpand(StationLauncher.audioService());
		radio.findViewById(R.id.indicator_shuffle_box).performClick();
		radio.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(ShuffleMode.SEQUENTIAL, radio.playlist.getShuffleMode());
		radio.findViewById(R.id.indicator_repeat_box).performClick();
		radio.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
	}
}
