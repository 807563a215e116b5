/*
 * Checks that the audio service plays a track from its cached file when one exists and from its
 * web address otherwise. The StationLauncher.Host rule supplies both services and runs the
 * services they start. download sends a DOWNLOAD intent to the cache service and lets the host run
 * the downloader, and play starts a track by index and returns the data source the player was
 * given. Order matters: the file must be cached before a track is played, and deleting it
 * afterwards sends the same track back to its address.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CachePlayTest {

	static final String X = "andromeda.galaxy.top.hindi.de.";

	/** The host hands AudioService the binder of the cache service that downloads; the tracks come from its server. */
	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	Application app = RuntimeEnvironment.getApplication();

	/** Downloads uri as a station's DOWNLOAD does, FileDownloader fetching it; returns the cached file. */
	String download(String uri) throws Exception {
		Intent intent = new Intent(X + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
		intent.putExtra(X + "extra.FROM_URI", uri);
		host.cache().onStartCommand(intent, 0, 1);
		host.deliverStartedServices();
		return host.cache().getCachedPath(uri);
	}

	/**
	 * Sends the service's own play action with the track index and idles the main looper so
	 * playback can start. It fails unless the state is Playing, then reads the player's data
	 * source through its shadow.
	 */
	DataSource play(AudioService service, int index) {
		Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class);
		play.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
		service.onStartCommand(play, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlaybackState.Playing, service.getState());
		return shadowOf(service.player).getDataSource();
	}

	@Test
	public void aDownloadedTrackPlaysFromItsFileAnotherFromItsAddress() throws Exception {
		String[] urls = { "http://media.example.com/cached.mp3", "http://media.example.com/remote.mp3" };
		String path = download(urls[0]);
		assertTrue(new File(path).exists());
		AudioService service = host.audio();
		service.setPlaylist(new PlaylistBuilder("Radio30914/cache", Radio30914.class.getName())
				.addTracks(urls, new String[] { "Cached", "Remote" }, null, null).build());

		// The cached track gets a plain file-path source, while the uncached one gets a source
		// built from the context and its Uri.
		assertEquals(DataSource.toDataSource(path), play(service, 0));
		// The current item keeps its web address even while it plays from the file.
		assertEquals(urls[0], service.getCurrentItem().getUrl());
		assertEquals(DataSource.toDataSource(app, android.net.Uri.parse(urls[1])), play(service, 1));

		// A cached file that is gone no longer stands for the track
		new File(path).delete();
		assertEquals(DataSource.toDataSource(app, android.net.Uri.parse(urls[0])), play(service, 0));
	}
}
