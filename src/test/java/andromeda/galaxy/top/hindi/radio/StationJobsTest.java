/*
 * Drives the station Radio30873 through the jobs a listener reaches from its screen: refreshing
 * the playlist, the transport buttons and row clicks, track info, sharing, caching and the about
 * dialog. Each test gets a fresh Host rule, which starts the station, accepts the EULA and binds
 * one shared AudioService and AudioCacheService. After every click that starts a service, the test
 * calls deliverStartedServices, because Robolectric only records started intents and the service
 * state would otherwise never change. The rule's loopback server answers the station's .pls fetch,
 * so setting host.pls before a refresh changes the expanded rows.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of a station, each from Radio30873 started as the launcher starts it, its EULA accepted
 * and its audio and cache services bound.
 */
@RunWith(RobolectricTestRunner.class)
public class StationJobsTest {

	/**
	 * This is the address of row 2, the station ID row. The share text, the tag lookup and the
	 * cache entry are all keyed by it, so the asserts hold only while it equals that row's
	 * address.
	 */
	static final String JINGLE = "http://media.example.com/radio30873/station-id.mp3";

	/**
	 * JUnit builds a new instance for each test, so each test has its own Host, with its own
	 * services and server.
	 */
	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	Radio30873 start() throws Exception {
		return host.start("Radio30873");
	}

	/** Picks a row's context menu item, as the user does on a long press. */
	static boolean contextItem(Radio30873 radio, int group, int row) {
		RoboMenuItem item = new RoboMenuItem(RuntimeEnvironment.getApplication());
		item.setGroupId(group);
		item.setItemId(row);
		boolean handled = radio.onContextItemSelected(item);
		// Runs what the item posted to the main looper, such as a dialog or a toast, before the
		// caller looks.
		ShadowLooper.idleMainLooper();
		return handled;
	}

	/**
	 * A missing id gives a NullPointerException, not an empty string.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void playlistIsExpandedFromItsPlsAndRefreshExpandsItAgain() throws Exception {
		Radio30873 radio = start();
		// The rule's default pls has one entry, so it expands into the single Relay row between
		// the live row and the station ID row.
		StationLauncher.assertRows(radio, "Radio 30873 live", "Relay", "Radio 30873 station ID");

		// The server's handler reads this field on every .pls request, so the next fetch gets
		// these two entries.
		host.pls = "[playlist]\nNumberOfEntries=2\nFile1=http://relay.example.com/b.mp3\nTitle1=Relay B\n"
				+ "File2=http://relay.example.com/c.mp3\nTitle2=Relay C\n";
		shadowOf(radio).clickMenuItem(R.id.refresh);
		// The refresh only queues a start intent, and delivering it is what expands the playlist
		// again; without this call the old rows would remain.
		host.deliverStartedServices();
		StationLauncher.assertRows(radio, "Radio 30873 live", "Relay B", "Relay C", "Radio 30873 station ID");
	}

	@Test
	public void buttonsRowClickAndTimeFollowTheAudioService() throws Exception {
		Radio30873 radio = start();
		AudioService service = host.audio();
		// host.play returns what the service plays after the click, and that is row 0, the live
		// stream.
		assertEquals(radio.playlist.getItem(0), host.play(radio));
		assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
		assertEquals(service.getNowPlayingText(), text(radio, R.id.track_title));

		radio.findViewById(R.id.next).performClick();
		host.deliverStartedServices();
		assertEquals(radio.playlist.getItem(1), service.getCurrentItem());
		radio.findViewById(R.id.prev).performClick();
		host.deliverStartedServices();
		assertEquals(radio.playlist.getItem(0), service.getCurrentItem());

		radio.findViewById(R.id.pause).performClick();
		host.deliverStartedServices();
		assertEquals(PlaybackState.Paused, service.getPlaybackState());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
		radio.findViewById(R.id.stop).performClick();
		host.deliverStartedServices();
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		// Stopping resets the shown position to zero.
		assertEquals("0:00", text(radio, R.id.time_current));

		// Position 2 is the station ID row, so the service switches to it and plays it.
		radio.getListView().performItemClick(null, 2, 2);
		host.deliverStartedServices();
		assertEquals(radio.playlist.getItem(2), service.getCurrentItem());
		assertTrue(service.isPlaying());
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(2, radio.getListView().getSelectedItemPosition());
		// Going to the current track selects row 2 and raises no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// the pause request brings the position that the service broadcasts into the time shown
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		radio.findViewById(R.id.pause).performClick();
		host.deliverStartedServices();
		assertEquals("0:05", text(radio, R.id.time_current));
	}

	@Test
	public void trackInfoShowsTheTagsAndCancelWhileLoadingShowsNone() throws Exception {
		// The paused executor holds the info load's background work until runAll, so the progress
		// dialog can be seen while the load is still pending.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		DataSource jingle = DataSource.toDataSource(JINGLE, new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Jingles");
		ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_YEAR, "2014");
		Radio30873 radio = start();

		// Group 6 on row 2 starts the info load, and the progress dialog is the proof that it
		// began.
		assertTrue(contextItem(radio, 6, 2));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// runAll does the load, and the idle then delivers the result, which replaces the progress
		// dialog with the Track info dialog.
		background.runAll();
		ShadowLooper.idleMainLooper();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Track info", shadowOf((AlertDialog) info).getTitle().toString());
		assertEquals("Radio 30873 station ID", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("The Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("Jingles", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
		assertEquals("2014", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
		assertEquals("The station's jingle", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
		((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The second time, the loading dialog is cancelled before the work runs.
		contextItem(radio, 6, 2);
		Dialog loading = ShadowDialog.getLatestDialog();
		loading.cancel();
		ShadowLooper.idleMainLooper();
		// The background work still runs after the cancel. The asserts check that its result shows
		// no dialog and that trackInfoItem ends as null.
		background.runAll();
		ShadowLooper.idleMainLooper();
		assertFalse(loading.isShowing());
		assertEquals(loading, ShadowDialog.getLatestDialog());
		assertNull(radio.trackInfoItem);
	}

	@Test
	public void shareFromARowStartsTheShareIntent() throws Exception {
		Radio30873 radio = start();
		assertTrue(contextItem(radio, 4, 2));
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The text is the phrase, the row title and its address, joined by spaces.
		assertEquals("Listening to Radio 30873 station ID " + JINGLE, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadFromARowCachesTheTrackAndDeleteRemovesIt() throws Exception {
		Radio30873 radio = start();
		// Binding handed the activity the Host's one cache instance, the same one that cache()
		// returns.
		assertEquals(host.cache(), radio.audioCacheService);
		// Group 11 queues a download. Delivering it fetches the track through the proxy, and the
		// server answers TRACK for any path that does not end in .pls.
		contextItem(radio, 11, 2);
		host.deliverStartedServices();
		AudioCacheService cache = host.cache();
		assertEquals(CacheState.DOWNLOADED, cache.getEntry(JINGLE));
		File cached = new File(cache.getCachedPath(JINGLE));
		assertArrayEquals(StationLauncher.Host.TRACK, Files.readAllBytes(cached.toPath()));

		contextItem(radio, 19, 2);
		// The loop polls up to 500 rounds of 10 ms, about five seconds, idling the looper each
		// round. This waits for a delete that finishes on another thread or through the looper.
		for (int i = 0; i < 500 && cached.exists(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(cached.exists());
		// Deleting returns the entry to READY rather than dropping it.
		assertEquals(CacheState.READY, cache.getEntry(JINGLE));
	}

	@Test
	public void aboutMenuItemShowsTheAboutDialog() throws Exception {
		Radio30873 radio = start();
		shadowOf(radio).clickMenuItem(R.id.about);
		ShadowLooper.idleMainLooper();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About Top Hindi Radio", shadowOf((AlertDialog) about).getTitle().toString());
	}
}
