/*
 * Drives AudioService through a stream that breaks off while playing, with a local HTTP server as
 * the stream's Shoutcast host. The server's /7.html answer and its request count show how often
 * the service asked for status. The tests then compare the ERROR message and the STATE_CHANGED
 * broadcasts for an online, an offline and an unreachable server.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A live stream that fails while it plays: its server is asked, then it is reconnected or given up. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceStreamTest {

	Application app;
	AudioService service;
	HttpServer server;
	String url;
	/** The stream status the server reports: 1 while a source is connected, 0 when offline. */
	volatile String status = "1";
	/**
	 * status is volatile because a test writes it while the server thread reads it; this counter
	 * is bumped on the server thread and read by the test.
	 */
	final AtomicInteger statusRequests = new AtomicInteger();

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back below for the url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				statusRequests.incrementAndGet();
				// Same format UrlLoadTask parses: seven comma fields, the second being the status
				// and the last a title with a comma of its own.
				byte[] body = ("<html><body>3," + status + ",9,100,7,128,Song, live</body></html>").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
		// The stream breaks off half a second into playback, each time it is opened.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(-1, 0);
		info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// Keyed by the exact url, so only this stream gets the scheduled error.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
		service = StationLauncher.audioService();
		// Binding with ACTION_START yields the service object itself, which takes the one-track
		// playlist.
		AudioService bound = (AudioService) ((ServiceBinder) service.onBind(
				new Intent(AudioService.ACTION_START, null, app, AudioService.class))).getService();
		bound.setPlaylist(new PlaylistBuilder("Radio30914/stream", "andromeda.galaxy.top.hindi.radio.Radio30914")
				.addTracks(new String[] { url }, new String[] { "Live" }, null, new String[] { "stream" }).build());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	List<String> broadcasts(String action, String extra) {
		List<String> values = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) values.add(String.valueOf(intent.getExtras().get(extra)));
		}
		return values;
	}

	/** Plays the stream, lets it fail and waits for the ERROR broadcast that ends it. */
	String playUntilError() throws InterruptedException {
		Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class);
		play.putExtra(AudioService.EXTRA_TRACK_INDEX, 0);
		service.onStartCommand(play, 0, 1);
		// Each pass advances the main looper clock by 100 ms and sleeps 10 ms of real time,
		// letting the background status lookup reach the local server. After at most 500 passes,
		// the single-error assertion decides.
		for (int i = 0; i < 500 && broadcasts(AudioService.ERROR, AudioService.EXTRA_ERROR_MESSAGE).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		List<String> errors = broadcasts(AudioService.ERROR, AudioService.EXTRA_ERROR_MESSAGE);
		assertEquals(1, errors.size());
		return errors.get(0);
	}

	@Test
	public void anOnlineStreamIsReconnectedOnceThenGivenUp() throws InterruptedException {
		assertEquals(app.getString(R.string.error_accessing_audio_file), playUntilError());
		// Asked once when it failed and once to reconnect; failing again right after, it is given up.
		assertEquals(2, statusRequests.get());
		// Each opening shows as Preparing, Playing, Stopped, so two openings give the six states.
		assertEquals("[Preparing, Playing, Stopped, Preparing, Playing, Stopped]",
				broadcasts(AudioService.STATE_CHANGED, AudioService.EXTRA_STATE).toString());
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void anOfflineStreamShowsThatItIsOffline() throws InterruptedException {
		status = "0";
		// Status 0 gives the offline message and no reconnect, so one request and a single round
		// of states.
		assertEquals(app.getString(R.string.shoutcast_stream_offline), playUntilError());
		assertEquals(1, statusRequests.get());
		assertEquals("[Preparing, Playing, Stopped]",
				broadcasts(AudioService.STATE_CHANGED, AudioService.EXTRA_STATE).toString());
	}

	@Test
	public void anUnreachableStreamServerShowsTheAccessError() throws InterruptedException {
		// With the server stopped the lookup fails to connect, and the service reports the general
		// access error without a reconnect.
		server.stop(0);
		assertEquals(app.getString(R.string.error_accessing_audio_file), playUntilError());
		assertEquals("[Preparing, Playing, Stopped]",
				broadcasts(AudioService.STATE_CHANGED, AudioService.EXTRA_STATE).toString());
	}
}
