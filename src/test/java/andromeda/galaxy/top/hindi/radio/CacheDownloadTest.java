/*
 * Checks the audio cache service from start to end under Robolectric. A local HTTP server on a
 * free port serves a short audio body, an HTML page and a slow two-part body, and each test sends
 * the service the same intents a station's context menu would. The framework does not run started
 * helper services here, so runNext takes the next started intent, builds that service and calls
 * its onHandleIntent directly, then idles the main looper so broadcasts are delivered. The two
 * latches link the slow handler to the cancel test: one reports that the first chunk went out, and
 * the other holds back the second chunk until the cancel has been delivered.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDownloadTest {

	/**
	 * Prefix shared by the service's action, extra and broadcast names; every intent key in these
	 * tests is built from it.
	 */
	static final String X = "andromeda.galaxy.top.hindi.de.";
	/**
	 * Body served for /track.mp3 and compared byte for byte with the cached file; only the audio
	 * content type matters to the service, not the bytes.
	 */
	static final byte[] TRACK = "ID3 not really an mp3, but bytes to keep".getBytes();

	Application app;
	HttpServer server;
	String base;
	/**
	 * Counted down once the slow handler has flushed its first 65536 bytes, so the cancel test
	 * knows the download is under way.
	 */
	final CountDownLatch slowStarted = new CountDownLatch(1);
	/**
	 * Keeps the slow handler from writing its second chunk; tearDown also counts it down, so a
	 * handler never waits out its 10 second timeout after a test.
	 */
	final CountDownLatch slowRelease = new CountDownLatch(1);
	AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and base is built from that port once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, TRACK.length);
			exchange.getResponseBody().write(TRACK);
			exchange.close();
		});
		server.createContext("/page.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// A length of 0 makes the server send a chunked body of unknown length; the HTML
			// content type is what makes this download fail.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<html></html>".getBytes());
			exchange.close();
		});
		server.createContext("/slow.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// Declares 131072 bytes but sends only 65536 before blocking, so the client stays
			// mid-read until slowRelease fires or the connection closes.
			exchange.sendResponseHeaders(200, 2 * 65536);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[65536]);
			out.flush();
			slowStarted.countDown();
			try {
				slowRelease.await(10, TimeUnit.SECONDS);
				out.write(new byte[65536]);
			} catch (Exception e) {
				// the client went away after the cancel
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		// Releases any slow handler still waiting so that stopping the server does not hang on it.
		slowRelease.countDown();
		server.stop(0);
	}

	/** Sends an intent to the cache service as a station's context menu does. */
	void station(String action, String uri) {
		// The action becomes, for example, X + "AudioCache.action.DOWNLOAD"; calling
		// onStartCommand directly handles the intent on the test thread with start id 1.
		Intent intent = new Intent(X + "AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra(X + "extra.FROM_URI", uri);
		service.onStartCommand(intent, 0, 1);
	}

	/** Takes the next service the code started, checks its class and hands it the intent. */
	<T extends IntentService> T nextStarted(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedService();
		// getNextStartedService removes the intent from the queue, so a wrong class here fails the
		// test instead of being skipped silently.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(type, intent).create().get();
	}

	/** Runs the next started service's intent to its end, then delivers its broadcasts. */
	void runNext(Class<? extends IntentService> type) {
		// Peeking first reads the same intent that nextStarted then removes, so the handler gets
		// exactly the request the code started.
		Intent request = shadowOf(app).peekNextStartedService();
		IntentService started = nextStarted(type);
		// The work runs on the test thread and is finished before idle() delivers whatever it
		// posted to the main looper.
		if (started instanceof FileDownloader) ((FileDownloader) started).onHandleIntent(request);
		else if (started instanceof AudioCacheLoader) ((AudioCacheLoader) started).onHandleIntent(request);
		else ((AudioCacheSaver) started).onHandleIntent(request);
		idle();
	}

	/**
	 * Scans every broadcast sent so far and keeps the last one with the given action, or returns
	 * null if there is none.
	 */
	Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction())) found = intent;
		return found;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Full round trip: a DOWNLOAD intent, the FileDownloader it starts run to completion, then the
	 * path the service maps uri to, which is returned even when no file was kept.
	 */
	String download(String uri) {
		station("DOWNLOAD", uri);
		runNext(FileDownloader.class);
		return service.getCachedPath(uri);
	}

	@Test
	public void downloadKeepsTheTrackAndAStationPlaysItFromTheFile() throws Exception {
		String uri = base + "/track.mp3";
		String path = download(uri);

		assertEquals(CacheState.DOWNLOADED, service.getEntry(uri));
		assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
		Intent done = lastBroadcast(X + "AudioCache.broadcast.DOWNLOADED");
		assertEquals(path, done.getStringExtra(X + "extra.TO_PATH"));

		// A second request plays from the cached file instead of downloading again.
		service.download(uri, false, true);
		// A null result shows nothing new was started after the first download's downloader was
		// taken; the file is reused and the entry moves from DOWNLOADED to READY.
		assertNull(shadowOf(app).getNextStartedService());
		Intent cached = lastBroadcast(X + "AudioCache.broadcast.ALREADY_IN_CACHE");
		assertEquals(path, cached.getStringExtra(X + "extra.TO_PATH"));
		assertTrue(cached.getBooleanExtra(X + "extra.AUTOPLAY", false));
		assertEquals(CacheState.READY, service.getEntry(uri));
	}

	@Test
	public void htmlInsteadOfAudioIsAnErrorAndKeepsNoFile() {
		String uri = base + "/page.mp3";
		String path = download(uri);

		// An HTML content type ends in ERROR with no file on disk, and such an entry does not
		// count as expired.
		assertEquals(CacheState.ERROR, service.getEntry(uri));
		assertFalse(new File(path).exists());
		assertFalse(service.isExpired(uri));
		assertTrue(lastBroadcast(X + "AudioCache.broadcast.ERROR") != null);
	}

	@Test
	public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception {
		String uri = base + "/slow.mp3";
		station("DOWNLOAD", uri);
		final Intent request = shadowOf(app).peekNextStartedService();
		final FileDownloader downloader = nextStarted(FileDownloader.class);
		// onHandleIntent blocks on the slow body, so it runs on its own thread while the test
		// thread sends the cancel.
		Thread worker = new Thread(() -> downloader.onHandleIntent(request));
		worker.start();
		// Waits up to 10 s for the first chunk; idling then delivers the downloader's progress, so
		// the entry reads DOWNLOADING.
		assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
		idle();
		assertEquals(CacheState.DOWNLOADING, service.getEntry(uri));

		service.cancelDownload(uri);
		// cancelDownload starts a cancel intent meant for the downloader, and handing it to the
		// running instance's onStartCommand reaches it while its onHandleIntent is still busy on
		// the worker thread.
		Intent cancel = shadowOf(app).getNextStartedService();
		downloader.onStartCommand(cancel, 0, 2);
		slowRelease.countDown();
		worker.join(10000);
		// The extra 200 ms and the idle call give the worker's last broadcasts time to be posted
		// and delivered before the state is read.
		Thread.sleep(200);
		idle();

		assertEquals(CacheState.CANCELLED, service.getEntry(uri));
		assertFalse(new File(service.getCachedPath(uri)).exists());
		assertNull(lastBroadcast(X + "AudioCache.broadcast.DOWNLOADED"));
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 s), for a broadcast sent off the test thread; it
	 * returns quietly on timeout, so the assertions that follow report the failure.
	 */
	void waitFor(String action) throws InterruptedException {
		for (int i = 0; i < 500 && lastBroadcast(action) == null; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void deleteRemovesTheCachedFileOrReportsWhyNot() throws Exception {
		String uri = base + "/track.mp3";
		String path = download(uri);
		station("DELETE", uri);
		waitFor(X + "AudioCache.broadcast.DELETED");

		assertFalse(new File(path).exists());
		assertFalse(service.isExpired(uri));
		// After a delete the entry goes back to READY, not to an expired state.
		assertEquals(CacheState.READY, service.getEntry(uri));

		// A path that can't be deleted (a folder with a file in it) gives an error naming it.
		download(uri);
		// Replaces the file with a non-empty folder at the same path so that deleting the path
		// fails.
		new File(path).delete();
		new File(path, "inside").mkdirs();
		station("DELETE", uri);
		waitFor(X + "AudioCache.broadcast.ERROR");

		Intent error = lastBroadcast(X + "AudioCache.broadcast.ERROR");
		assertEquals(uri, error.getStringExtra(X + "extra.FILE"));
		assertEquals(app.getString(R.string.unable_to_delete_file, path), error.getStringExtra(X + "extra.ERROR_MESSAGE"));
		assertTrue(new File(path).exists());
	}

	@Test
	public void cachedStatesSurviveARestartThroughTheCacheFile() {
		String uri = base + "/track.mp3";
		// Setting the cache file starts an AudioCacheLoader, which is run here so the service has
		// read the file before anything is downloaded.
		service.setCacheFile("Radio30911_cache.dat");
		runNext(AudioCacheLoader.class);
		String path = download(uri);
		// onDestroy starts an AudioCacheSaver, and running it is what writes the entries to the
		// cache file.
		service.onDestroy();
		runNext(AudioCacheSaver.class);

		// A fresh service reading the same file models a restart; the reloaded entry keeps
		// DOWNLOADED and its path but counts as expired.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
		service.setCacheFile("Radio30911_cache.dat");
		runNext(AudioCacheLoader.class);

		assertEquals(CacheState.DOWNLOADED, service.getEntry(uri));
		assertTrue(service.isExpired(uri));
		assertEquals(path, service.getCachedPath(uri));
	}
}
