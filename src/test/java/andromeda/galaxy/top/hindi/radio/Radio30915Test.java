package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio30915 keeps a .pls entry, so its rows come through its PlaylistManager, which fetches the
 * entry from a server on 127.0.0.1 named as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio30915Test {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "[playlist]\nNumberOfEntries=1\nFile1=http://relay.example.com/c.mp3\nTitle1=Relay C\n".getBytes("UTF-8");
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

	/** Started, the station binds its cache service too, so its cache connection connects. */
	@Test
	public void startsExpandsItsPlaylistShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30915 radio = Radio30913Test.start("Radio30915", service);
		assertNotNull(radio.cacheService);
		Radio30899Test.runManager(Radio30915_PlaylistManager.class);
		Radio30899Test.runManager(Radio30915_PlaylistManager.class);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith("Radio 30915 live"));
		assertTrue(rows, rows.contains("Relay C"));
		assertEquals(radio.playlist.getItem(0), Radio30899Test.play(radio, service, radio.playlist, 0));
	}
}
