/*
 * Runs the three background loaders on their own. FileLoadTask and MetadataLoadTask read tags
 * through the retriever shadow, and UrlLoadTask fetches an ICY status page from a one-shot
 * loopback socket server. run executes a task, waits for its background part, then idles the main
 * looper, so the listener has written into received before it is read. Unreadable input is
 * expected to yield the shared empty objects, and a cancelled task is expected to call no
 * listener.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadTest {

	/**
	 * A one-slot holder that both listeners write to. run clears it first, so it holds only the
	 * latest callback.
	 */
	private final Object[] received = new Object[1];
	private ServerSocket server;

	private final TrackInfoListener2 trackListener = new TrackInfoListener2() {
		public void onTrackInfo(TrackInfo trackInfo) { received[0] = trackInfo; }
	};
	private final MetadataListener streamListener = new MetadataListener() {
		public void onMetadata(StreamMetadata metadata) { received[0] = metadata; }
	};

	@After
	public void closeServer() throws Exception {
		// serve keeps only its latest socket here, and closing it ends any accept that is still
		// waiting.
		if (server != null) server.close();
	}

	/** Runs the task's background part, then its delivery on the main thread. */
	private Object run(AsyncTask task, Object param) throws Exception {
		received[0] = null;
		task.execute(param);
		try {
			// The wait is at most 20 seconds. A cancelled task throws CancellationException here,
			// and the slot stays null.
			task.get(20, TimeUnit.SECONDS);
		} catch (java.util.concurrent.CancellationException e) {
			// a cancelled task delivers nothing
		}
		// The idle is what runs the delivery to the listener.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return received[0];
	}

	/**
	 * The artist is set as ALBUMARTIST, so a test can add ARTIST and see which one the task
	 * prefers.
	 */
	private static void tag(DataSource source, String title, String artist, String album, String year) {
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
	}

	/** Starts a status server on 127.0.0.1 that answers one request with the given reply. */
	private String serve(final String reply, final CountDownLatch release) throws Exception {
		// The server has a backlog of 1 and accepts only once, so each call answers a single
		// request.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try (Socket socket = server.accept()) {
					byte[] request = new byte[1024];
					int n = socket.getInputStream().read(request);
					// With a latch, the reply waits until release, at most 20 seconds, which keeps
					// the task inside its read while it is cancelled.
					if (release != null) release.await(20, TimeUnit.SECONDS);
					// Only a GET for /7.html gets the reply, so the task must turn the stream
					// address into that path on the same host and port.
					if (!new String(request, 0, n, "ISO-8859-1").startsWith("GET /7.html ")) return;
					OutputStream out = socket.getOutputStream();
					out.write(reply.getBytes("UTF-8"));
					out.flush();
				} catch (Exception e) {
				}
			}
		}.start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/;stream.mp3";
	}

	private static String statusPage(String line) {
		// The page starts with an ICY status line rather than an HTTP one, and its body is the
		// comma list the task parses.
		return "ICY 200 OK\r\ncontent-type:text/html\r\n\r\n<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><BODY>"
				+ line + "</body></html>";
	}

	@Test
	public void fileAssetAndUrlTracksGiveTheirTags() throws Exception {
		tag(DataSource.toDataSource("/sdcard/Music/song.mp3"), "Song", "File Artist", "File Album", "1999");
		TrackInfo info = (TrackInfo) run(new FileLoadTask(trackListener), "/sdcard/Music/song.mp3");
		assertEquals("File Artist", info.getArtist());
		assertEquals("File Album", info.getAlbum());
		assertEquals("1999", info.getYear());

		// The tags for this address come from the retriever shadow.
		String url = "http://127.0.0.1:1/track.mp3";
		tag(DataSource.toDataSource(url, new HashMap<String, String>()), "Tune", "Url Artist", "Url Album", "2005");
		// The expected "Lead Artist" shows that ARTIST wins when both keys are set, while the file
		// track, which has only ALBUMARTIST, reports that value.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Lead Artist");
		info = (TrackInfo) run(new FileLoadTask(trackListener), url);
		assertEquals("Lead Artist", info.getArtist());
		assertEquals("Url Album", info.getAlbum());
		assertEquals(url, info.getUrl());

		File file = File.createTempFile("asset", ".mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		// The descriptor covers bytes 16 to 47 of a 64-byte file. Its tags are keyed by the same
		// fd, offset 16 and length 32, so the task must pass the offset and length through.
		AssetFileDescriptor asset = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32);
		tag(DataSource.toDataSource(asset.getFileDescriptor(), 16, 32), "Jingle", "Asset Artist", "Asset Album", "2012");
		info = (TrackInfo) run(new MetadataLoadTask(trackListener), asset);
		assertEquals("Asset Artist", info.getArtist());
		assertEquals("Asset Album", info.getAlbum());
		assertEquals("2012", info.getYear());
	}

	@Test
	public void shoutcastStatusReadsOnlineAndOffline() throws Exception {
		// The fields are current 3, status 1, peak 10, max 100, unique 2 and bitrate 128, then the
		// title, which keeps its own comma.
		String url = serve(statusPage("3,1,10,100,2,128,Artist - Song, Live"), null);
		StreamMetadata online = (StreamMetadata) run(new UrlLoadTask(streamListener), url);
		assertTrue(online.isOnline());
		assertEquals("Artist - Song, Live", online.getSongTitle());
		assertEquals(3, online.getCurrentListeners());
		assertEquals(10, online.getPeakListeners());
		assertEquals(100, online.getMaxListeners());
		assertEquals(2, online.getUniqueListeners());
		assertEquals(128, online.getBitrate());
		server.close();

		// Status 0 gives offline. The empty last field gives an empty title, and peak 10 is still
		// read.
		url = serve(statusPage("0,0,10,100,0,0,"), null);
		StreamMetadata offline = (StreamMetadata) run(new UrlLoadTask(streamListener), url);
		assertFalse(offline.isOnline());
		assertEquals(0, offline.getStatus());
		assertEquals("", offline.getSongTitle());
		assertEquals(10, offline.getPeakListeners());
	}

	@Test
	public void cancellingWhileLoadingDeliversNothing() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// The latch holds the reply until after cancel(true), so the cancel lands mid-request. The
		// 500 ms sleep lets the background part end before the idle.
		String url = serve(statusPage("3,1,10,100,2,128,Song"), release);
		UrlLoadTask task = new UrlLoadTask(streamListener);
		received[0] = null;
		task.execute(url);
		task.cancel(true);
		release.countDown();
		Thread.sleep(500);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.isCancelled());
		assertNull(received[0]);
	}

	@Test
	public void nothingReadableGivesTheEmptyResults() throws Exception {
		// The shadow throws for this path. assertSame needs the shared empty instance, not merely
		// an equal one.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp3"),
				new IllegalArgumentException("unreadable"));
		assertSame(TrackInfo.empty(), run(new FileLoadTask(trackListener), "/sdcard/broken.mp3"));
		assertSame(TrackInfo.empty(), run(new MetadataLoadTask(trackListener), null));

		// Opening and closing the socket leaves a port with nothing listening, so the connection
		// is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		assertSame(StreamMetadata.empty(), run(new UrlLoadTask(streamListener), "http://127.0.0.1:" + port + "/"));
		// The 404 reply answers the /7.html request and also yields the empty metadata.
		String url = serve("HTTP/1.0 404 Not Found\r\n\r\n<html><body>Not found</body></html>", null);
		assertSame(StreamMetadata.empty(), run(new UrlLoadTask(streamListener), url));
	}
}
