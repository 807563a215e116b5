package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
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
 * Radio30922 keeps a .pls entry, so its rows come through its PlaylistManager; the entry is
 * fetched from a server on 127.0.0.1 named as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio30922Test {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "[playlist]\nNumberOfEntries=1\nFile1=http://relay.example.com/a.mp3\nTitle1=Relay A\n".getBytes("UTF-8");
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

	static Radio30922 startExpanded(AudioService service) throws Exception {
		Radio30922 radio = Radio30865Test.start("Radio30922", service);
		return radio;
	}

	@Test
	public void startsExpandsItsPlaylistShowsItsRowsAndPlays() throws Exception {
		AudioService service = StationLauncher.audioService();
		Radio30922 radio = startExpanded(service);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith("Radio 30922 live"));
		assertTrue(rows, rows.contains("Relay A"));
		assertTrue(radio.serviceBound);
		assertTrue(radio.cacheBound);
		assertEquals(radio.playlist.getItem(0), Radio30865Test.play(radio, service, radio.playlist));
	}

	/** The shuffle box turns shuffle on and off again, the repeat box steps off, one, all, off. */
	@Test
	public void indicatorBoxesStepFromTheCurrentModes() throws Exception {
		Radio30922 radio = startExpanded(StationLauncher.audioService());
		android.view.View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(ShuffleMode.SHUFFLE, radio.playlist.getShuffleMode());
		shuffle.performClick();
		assertEquals(ShuffleMode.SEQUENTIAL, radio.playlist.getShuffleMode());
		for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
			radio.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, radio.playlist.getRepeatMode());
		}
	}
}
