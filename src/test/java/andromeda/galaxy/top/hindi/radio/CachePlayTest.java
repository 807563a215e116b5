package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CachePlayTest {

	static final String X = "andromeda.galaxy.top.hindi.de.";

	Application app;
	HttpServer server;
	AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] track = "bytes of a track".getBytes();
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, track.length);
			exchange.getResponseBody().write(track);
			exchange.close();
		});
		server.start();
		// The host hands AudioService the binder of the cache service that downloads
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Downloads uri as a station's DOWNLOAD does, FileDownloader fetching it; returns the cached file. */
	String download(String uri) {
		Intent intent = new Intent(X + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
		intent.putExtra(X + "extra.FROM_URI", uri);
		cache.onStartCommand(intent, 0, 1);
		Intent request = shadowOf(app).getNextStartedService();
		Robolectric.buildService(FileDownloader.class, request).create().get().onHandleIntent(request);
		shadowOf(Looper.getMainLooper()).idle();
		return cache.getCachedPath(uri);
	}

	DataSource play(AudioService service, int index) {
		Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class);
		play.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
		service.onStartCommand(play, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlaybackState.Playing, service.getState());
		return shadowOf(service.player).getDataSource();
	}

	@Test
	public void aDownloadedTrackPlaysFromItsFileAnotherFromItsAddress() {
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String[] urls = { base + "/cached.mp3", base + "/remote.mp3" };
		String path = download(urls[0]);
		assertTrue(new File(path).exists());
		for (String source : new String[] { path, urls[0], urls[1] }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		service.setPlaylist(new PlaylistBuilder("Radio30914/cache", Radio30914.class.getName())
				.addTracks(urls, new String[] { "Cached", "Remote" }, null, null).build());

		assertEquals(DataSource.toDataSource(path), play(service, 0));
		assertEquals(urls[0], service.getCurrentItem().getUrl());
		assertEquals(DataSource.toDataSource(app, android.net.Uri.parse(urls[1])), play(service, 1));

		// A cached file that is gone no longer stands for the track
		new File(path).delete();
		assertEquals(DataSource.toDataSource(app, android.net.Uri.parse(urls[0])), play(service, 0));
	}
}
