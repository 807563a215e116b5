package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Radio30889; its start and play helpers serve the other stations of issue 12 too. */
@RunWith(RobolectricTestRunner.class)
public class Radio30889Test {

	static final String RELAY = "http://relay.example.com/stream.mp3";

	HttpServer server;

	/** The stations' playlist entries are fetched from a server on 127.0.0.1, named as the HTTP proxy. */
	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("[playlist]\nNumberOfEntries=1\nFile1=" + RELAY + "\nTitle1=Relay\n").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** The audio service, created as the host does once the cache service that it binds is there. */
	static AudioService audioService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class),
				Robolectric.buildService(AudioCacheService.class).create().get().onBind(new Intent()));
		return StationLauncher.audioService();
	}

	/**
	 * Starts the station as the launcher does, with its services bound, accepts the EULA as a user
	 * does and runs the PlaylistManager intents that the station sends.
	 */
	static <T extends Activity> T start(String station, AudioService service) throws Exception {
		return Radio30889Test.<T>startController(station, service).get();
	}

	static <T extends Activity> ActivityController<T> startController(String station, AudioService service) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		ActivityController<T> controller = StationLauncher.<T>launch(station);
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runPlaylistManager(station);
		return controller;
	}

	@SuppressWarnings("unchecked")
	static void runPlaylistManager(String station) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(StationLauncher.PACKAGE + "." + station + "_PlaylistManager");
		Service manager = Robolectric.buildService(type).create().get();
		Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (type.getName().equals(started.getComponent().getClassName())) {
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
			assertTrue(rows[i], rows[i].startsWith(titles[i] + " | "));
		}
	}

	/** Clicks play and hands the intent it sends to the service; returns the service's track. */
	static AudioItem play(Activity activity, AudioService service, Playlist playlist) {
		for (AudioItem item : playlist.getItems()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrl()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		activity.findViewById(R.id.play).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.getPlayAction(), play.getAction());
		service.onStartCommand(play, 0, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(service.isPlaying());
		return service.getCurrentItem();
	}

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		AudioService service = audioService();
		Radio30889 radio = start("Radio30889", service);
		assertRows(radio, "Radio 30889 live", "Relay", "Radio 30889 station ID");
		assertEquals(radio.playlist.getItem(0), play(radio, service, radio.playlist));
	}
}
