/*
 * Launches a station activity from the intent a launcher sends and plays the device's part in its
 * service traffic, both for the station tests and for a command-line run that prints the screen.
 * launch builds the activity from a MAIN/LAUNCHER intent, sets it up and idles it. Host keeps one
 * instance per service class and registers the binders that Robolectric returns on bindService.
 * Its deliverStartedServices feeds each recorded startService intent to its service. Host.start
 * needs the rule's before() to have run, because the proxy settings and binders made there are
 * what the station's fetches and binds reach.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts a named station in its host, Robolectric, from its launcher intent, as the launcher
 * does, and prints what the screen shows: its title and rows.
 *
 *     mvn -q test -Dtest=StationLauncher -Dstation=Radio30865
 *
 * The station tests start their stations through {@link Host#start(String)}: launch, EULA
 * accepted, PlaylistManager run; then {@link #assertRows} and {@link Host#play}.
 */
@RunWith(RobolectricTestRunner.class)
public class StationLauncher {

	/**
	 * Stations are found by simple class name under this package, so launch("Radio30873") loads
	 * PACKAGE + ".Radio30873".
	 */
	static final String PACKAGE = "andromeda.galaxy.top.hindi.radio";

	/** The intent the launcher sends for the station's MAIN/LAUNCHER entry. */
	static Intent launcherIntent(String station) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(PACKAGE, PACKAGE + "." + station);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	/** Creates, starts and resumes the station with its launcher intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch(String station) {
		try {
			// The cast is unchecked, so a name that resolves to a class that is not an Activity is
			// not caught here.
			Class<T> type = (Class<T>) Class.forName(PACKAGE + "." + station);
			// setup() runs create, start, postCreate, resume and visible in order, and the idle
			// then runs whatever those steps posted.
			ActivityController<T> controller = Robolectric.buildActivity(type, launcherIntent(station)).setup();
			ShadowLooper.idleMainLooper();
			return controller;
		} catch (ClassNotFoundException e) {
			// A misspelled station becomes an IllegalArgumentException that names it, with the
			// lookup failure as its cause.
			throw new IllegalArgumentException("No station " + station, e);
		}
	}

	/**
	 * An AudioService as the host creates it: the AudioCacheService that it binds in onCreate is
	 * there first, so its cache connection gets that service's binder.
	 */
	static AudioService audioService() {
		return audioService(AudioService.class);
	}

	/**
	 * The cache binder must be registered before the service is created, because the service's
	 * onCreate binds the cache. Each call builds a new AudioCacheService that no Host shares. The
	 * type parameter lets a subclass get the same wiring.
	 */
	static <T extends AudioService> T audioService(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
		return Robolectric.buildService(type).create().get();
	}

	/** The texts of each row that the station's list shows, one line a row. */
	static String rows(Activity activity) {
		// Without a view with id android.R.id.list, or without an adapter, the result is an empty
		// string.
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// Each row view is built fresh, with no convertView to reuse.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.append(texts(adapter.getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	/**
	 * Flattens a view depth first. A TextView gives its text, with null read as "". A group joins
	 * its children's non-empty texts with " | ", and any other view gives "". For example, a row
	 * holding "Relay" and an empty TextView gives "Relay".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text == null ? "" : text.toString();
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (text.length() > 0) {
					out.append(out.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return out.toString();
	}

	/** Asserts the station's rows: one a track, each starting with its title. */
	static void assertRows(Activity activity, String... titles) {
		// split drops trailing empty strings, so the final newline adds no row. An empty list
		// still splits into one empty string, so asserting zero titles fails on length 1.
		String[] rows = rows(activity).split("\n");
		assertEquals(rows(activity), titles.length, rows.length);
		for (int i = 0; i < titles.length; i++) {
			// This is a prefix match, because a row may carry more texts after its title.
			assertTrue(rows[i], rows[i].startsWith(titles[i]));
		}
	}

	/**
	 * The host's part for a station: its services, one instance a class, as on a device. As a test
	 * rule it binds them and serves what the stations fetch (their .pls entries, other files as a
	 * track) from a server on 127.0.0.1, named as the HTTP proxy; the media player knows every track.
	 */
	static class Host extends ExternalResource {
		/**
		 * Every request not ending in .pls gets these bytes, so a downloaded track must equal them
		 * exactly.
		 */
		static final byte[] TRACK = "ID3 the station's jingle".getBytes();
		/**
		 * Keyed by full class name, the name a started intent's component carries. Each service is
		 * created on first need and then shared by binds and starts.
		 */
		private final Map<String, Service> services = new HashMap<String, Service>();
		private HttpServer server;
		/**
		 * The field is volatile because the server's handler thread reads it on each .pls request
		 * while tests write it on their own thread.
		 */
		volatile String pls = "[playlist]\nNumberOfEntries=1\nFile1=http://relay.example.com/relay.mp3\nTitle1=Relay\n";

		@Override
		protected void before() throws Exception {
			// Port 0 lets the system choose a free port, which is read back for the proxy
			// property.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// Every path is answered with status 200 and the exact body length. Paths ending
				// in .pls get the current pls text, and any other path gets TRACK.
				boolean list = exchange.getRequestURI().getPath().endsWith(".pls");
				byte[] body = list ? pls.getBytes("UTF-8") : TRACK;
				exchange.getResponseHeaders().set("Content-Type", list ? "audio/x-scpls" : "audio/mpeg");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			// Java's HTTP URL connections honour these properties, so plain-http requests to any
			// host reach this server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			// Every source gets a 10000 ms duration and no preparation delay, so any address can
			// be prepared and played.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
			bindServices();
		}

		@Override
		protected void after() {
			// Clears the properties so that later tests in the same JVM are not routed to the
			// stopped server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}

		private Service service(String className) throws Exception {
			Service service = services.get(className);
			if (service == null) {
				// asSubclass throws if the named class is not a Service.
				service = (Service) Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
				services.put(className, service);
			}
			return service;
		}

		AudioService audio() throws Exception {
			return (AudioService) service(AudioService.class.getName());
		}

		AudioCacheService cache() throws Exception {
			return (AudioCacheService) service(AudioCacheService.class.getName());
		}

		/** The host's part in a bind: the bound service is created and its binder handed over. */
		Host bindServices() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			// The cache binder answers binds whose intent equals this one. The AudioService binder
			// is the default for every other bind.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
					new ComponentName(app, AudioCacheService.class), cache().onBind(new Intent()));
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
					audio().onBind(new Intent()));
			return this;
		}

		/** The host's part in startService: each started intent is delivered to its service. */
		void deliverStartedServices() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			// getNextStartedService is asked again after each delivery, so starts queued while
			// delivering are drained too, in order.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				// Robolectric lists the intents of bindService among the started ones; a bind starts nothing.
				if (started.getComponent() == null || isBindIntent(started)) {
					continue;
				}
				// A started service that no bind has created yet is created here.
				Service service = service(started.getComponent().getClassName());
				if (service instanceof IntentService) {
					// onHandleIntent is called by reflection on the test thread, without
					// IntentService's worker thread. getDeclaredMethod finds it only if the
					// concrete class declares the method itself.
					Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(service, started);
				} else {
					// Every start gets flags 0 and startId 1.
					service.onStartCommand(started, 0, 1);
				}
				// Idling after each delivery lets the service's posts and broadcasts reach the
				// activity before the next intent is handled.
				ShadowLooper.idleMainLooper();
			}
		}

		/**
		 * Starts the station from its launcher intent, accepts the EULA with its dialog's Accept
		 * button, as a user does, and delivers what it starts (its PlaylistManager's LOAD, EXPAND...).
		 */
		<T extends Activity> ActivityController<T> startController(String station) throws Exception {
			// The latest dialog must be the EULA's AlertDialog, since its positive button is
			// clicked next.
			ActivityController<T> controller = launch(station);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			deliverStartedServices();
			return controller;
		}

		<T extends Activity> T start(String station) throws Exception {
			return this.<T>startController(station).get();
		}

		/** Clicks play and delivers the request; returns the track that the AudioService then plays. */
		AudioItem play(Activity activity) throws Exception {
			activity.findViewById(R.id.play).performClick();
			deliverStartedServices();
			// Fails unless the service is playing after the delivered click.
			assertTrue(audio().isPlaying());
			return audio().getCurrentItem();
		}
	}

	private static boolean isBindIntent(Intent intent) {
		String service = intent.getComponent().getClassName();
		// Tells a bind from a start by the intent's shape: AudioCacheService with no action, or
		// AudioService with that START action. Any other intent to these services counts as a
		// start.
		return service.equals(AudioCacheService.class.getName()) && intent.getAction() == null
				|| service.equals(AudioService.class.getName()) && "andromeda.galaxy.top.hindi.de.audio.action.START".equals(intent.getAction());
	}

	/** The host's part alone: no server stands in for the stations' addresses here. */
	@Test
	public void start() throws Exception {
		String station = System.getProperty("station");
		assertNotNull("name a station: -Dstation=Radio30865", station);
		// No rule runs here, so the Host only binds the services and delivers starts. A showing
		// dialog, such as the EULA, is printed by its title.
		Host host = new Host().bindServices();
		Activity activity = launch(station).get();
		host.deliverStartedServices();
		System.out.println("title: " + activity.getTitle());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
		}
		System.out.print(rows(activity));
	}
}
