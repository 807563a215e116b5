package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Radio30913 keeps a .pls entry, so its rows come through its PlaylistManager, which fetches the
 * entry from a server on 127.0.0.1 named as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio30913Test {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "[playlist]\nNumberOfEntries=1\nFile1=http://relay.example.com/b.mp3\nTitle1=Relay B\n".getBytes("UTF-8");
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

	/** Radio30899Test's start with the cache service bound too, as the host binds it. */
	static <T extends Activity> T start(String station, AudioService service) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class),
				Robolectric.buildService(AudioCacheService.class).create().get().onBind(new Intent()));
		return Radio30899Test.start(station, service);
	}

	/** Started, the station binds its cache service too, so its cache connection connects. */
	@Test
	public void startsExpandsItsPlaylistShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30913 radio = start("Radio30913", service);
		assertNotNull(radio.cacheService);
		Radio30899Test.runManager(Radio30913_PlaylistManager.class);
		Radio30899Test.runManager(Radio30913_PlaylistManager.class);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith("Radio 30913 live"));
		assertTrue(rows, rows.contains("Relay B"));
		assertEquals(radio.playlist.getItem(0), Radio30899Test.play(radio, service, radio.playlist, 0));
	}
}
