package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio30899 keeps a .pls entry, so its rows come through its PlaylistManager: LOAD finds no
 * saved playlist, EXPAND fetches the entry from a server on 127.0.0.1 named as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio30899Test {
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

	/** Binds the audio and cache services, starts the station as the launcher does and accepts the EULA. */
	static <T extends android.app.Activity> T start(String station, AudioService service) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
		T radio = StationLauncher.<T>launch(station).get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return radio;
	}

	/** Hands each intent the station sent to its PlaylistManager to that manager, as the system would. */
	static void runManager(Class<? extends IntentService> type) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent sent; (sent = shadowOf(app).peekNextStartedService()) != null;) {
			shadowOf(app).getNextStartedService();
			if (sent.getComponent() != null && sent.getComponent().getClassName().equals(type.getName())) {
				IntentService manager = Robolectric.buildService(type, sent).create().get();
				try {
					java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(manager, sent);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				ShadowLooper.idleMainLooper();
			}
		}
	}

	/** Plays the current row with the play button and returns the item the service plays. */
	static AudioItem play(android.app.Activity radio, AudioService service, Playlist playlist, int index) {
		Application app = RuntimeEnvironment.getApplication();
		AudioItem item = playlist.getItem(index);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrl()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		while (shadowOf(app).getNextStartedService() != null);
		radio.findViewById(R.id.play).performClick();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(service.getPlayAction(), play.getAction());
		service.onStartCommand(play, 0, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(service.isPlaying());
		return service.getCurrentItem();
	}

	@Test
	public void startsExpandsItsPlaylistShowsItsRowsAndPlays() {
		AudioService service = StationLauncher.audioService();
		Radio30899 radio = start("Radio30899", service);
		assertTrue(radio.audioCacheBound);
		runManager(Radio30899_PlaylistManager.class);
		runManager(Radio30899_PlaylistManager.class);
		String rows = StationLauncher.rows(radio);
		assertTrue(rows, rows.startsWith("Radio 30899 live"));
		assertTrue(rows, rows.contains("Relay A"));
		assertEquals(radio.playlist.getItem(0), play(radio, service, radio.playlist, 0));
	}
}
