package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Radio30865; its start and play helpers serve the other stations of issue 9 too. */
@RunWith(RobolectricTestRunner.class)
public class Radio30865Test {

	/** An expandable station's .pls entry is fetched from a server on 127.0.0.1, named as the HTTP proxy. */
	static class PlsServer extends ExternalResource {
		HttpServer server;

		@Override
		protected void before() throws Exception {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] body = "[playlist]\nNumberOfEntries=1\nFile1=http://relay.example.com/relay.mp3\nTitle1=Relay\n".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}

		@Override
		protected void after() {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Rule
	public PlsServer server = new PlsServer();

	/**
	 * Starts the station as the launcher does, with the audio and cache services bound, accepts
	 * the EULA as a user does and runs the PlaylistManager intents that the station sends.
	 */
	static <T extends Activity> T start(String station, AudioService service, AudioCacheService cache) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
		T activity = StationLauncher.<T>launch(station).get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		runPlaylistManager(station);
		return activity;
	}

	static <T extends Activity> T start(String station, AudioService service) throws Exception {
		return start(station, service, Robolectric.buildService(AudioCacheService.class).create().get());
	}

	/** Hands each intent sent to the station's PlaylistManager to that manager, as the system would. */
	@SuppressWarnings("unchecked")
	static void runPlaylistManager(String station) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(StationLauncher.PACKAGE + "." + station + "_PlaylistManager");
		Service manager = Robolectric.buildService(type).create().get();
		Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
				handle.invoke(manager, started);
				ShadowLooper.idleMainLooper();
			}
		}
	}

	/** The station's rows, one a track, each starting with its title. */
	static void assertRows(Activity activity, String... titles) {
		String[] rows = StationLauncher.rows(activity).split("\n");
		assertEquals(StationLauncher.rows(activity), titles.length, rows.length);
		for (int i = 0; i < titles.length; i++) {
			assertTrue(rows[i], rows[i].startsWith(titles[i]));
		}
	}

	/** Clicks play and hands the intent it sends to the service; returns the service's track. */
	static AudioItem play(Activity activity, AudioService service, Playlist playlist) {
		for (AudioItem item : playlist.getItems()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrl()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
		activity.findViewById(R.id.play).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.getPlayAction(), play.getAction());
		service.onStartCommand(play, 0, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(service.isPlaying());
		return service.getCurrentItem();
	}

	/** Started, the station binds its cache service too, so its cache connection connects. */
	@Test
	public void startsExpandsShowsItsRowsAndPlays() throws Exception {
		AudioService service = StationLauncher.audioService();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		Radio30865 radio = start("Radio30865", service, cache);
		assertSame(cache, radio.mAudioCacheService);
		assertRows(radio, "Radio 30865 live", "Relay", "Radio 30865 station ID");
		assertEquals(radio.mPlaylist.getItem(0), play(radio, service, radio.mPlaylist));
	}

	/** The shuffle box turns shuffle on and off again, the repeat box steps off, one, all, off; both are kept in preferences. */
	@Test
	public void indicatorBoxesStepFromTheCurrentModes() throws Exception {
		Radio30865 radio = start("Radio30865", StationLauncher.audioService());
		android.view.View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(ShuffleMode.SHUFFLE, radio.mPlaylist.getShuffleMode());
		shuffle.performClick();
		assertEquals(ShuffleMode.SEQUENTIAL, radio.mPlaylist.getShuffleMode());
		for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
			radio.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, radio.mPlaylist.getRepeatMode());
		}
		android.content.SharedPreferences prefs = radio.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", 0);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
	}
}
