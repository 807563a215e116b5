/*
 * Tests Radio30895. The first test starts and plays it. The second runs a one-shot status server
 * on loopback and points the first stream item at it. It opens the track info dialog, waits for
 * the station's loader, and checks the title and status text. The server thread, the loader and
 * the main looper must run in that order: the thread answers, get waits, and idling the looper
 * delivers the result.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Radio30895Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/**
	 * This test starts the station, then checks three rows, with Relay from the .pls entry, and
	 * that playing yields the first list item.
	 */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30895 radio = host.start("Radio30895");
		StationLauncher.assertRows(radio, "Radio 30895 live", "Relay", "Radio 30895 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** A stream's track info is its Shoutcast status, read by the station's own listener. */
	@Test
	public void aStreamShowsItsShoutcastStatus() throws Exception {
		// Port 0 lets the system pick a free port. The backlog of 1 and the loopback address limit
		// the server to this single local connection.
		final ServerSocket status = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// A one-shot thread accepts one connection, reads the request, and replies with an ICY
		// status line, a blank line, and an HTML body whose comma-separated text ends in the
		// Artist - Song field.
		new Thread() {
			public void run() {
				// try-with-resources closes the socket once the reply is written, which ends the
				// response for the reader.
				try (Socket socket = status.accept()) {
					socket.getInputStream().read(new byte[1024]);
					OutputStream out = socket.getOutputStream();
					out.write("ICY 200 OK\r\n\r\n<html><body>3,1,10,100,2,128,Artist - Song</body></html>".getBytes("UTF-8"));
				} catch (Exception e) {
				}
			}
		}.start();
		// The finally block below closes the server even if start or an assertion fails.
		try {
			Radio30895 radio = host.start("Radio30895");
			AudioItemBuilder stream = new AudioItemBuilder(radio.playlist.getItem(0));
			// Only the url changes, so the title stays the first row's, which the expected title
			// starts with.
			stream.url = "http://127.0.0.1:" + status.getLocalPort() + "/;stream.mp3";
			radio.gettingItem = stream.build();
			radio.showDialog(3);
			((AsyncTask) radio.currentLoader).get(20, TimeUnit.SECONDS);
			// AsyncTask delivers its result on the main thread, so idling the main looper applies
			// it to the dialog fields.
			ShadowLooper.idleMainLooper();
			// The expected strings use the platform line separator, because the title and status
			// text are joined with it.
			String separator = System.getProperty("line.separator");
			assertTrue(radio.showingTrackInfo);
			// The expected title is the item title, a blank line, and then the song field taken
			// from the status body.
			assertEquals("Radio 30895 live" + separator + separator + "Artist - Song", radio.trackInfoTitle);
			// The status text itself is the failure message, so a failed prefix check prints what
			// was actually read.
			assertTrue(radio.trackInfoShoutcast, radio.trackInfoShoutcast.startsWith(radio.getString(R.string.metadata_status_online) + separator));
		} finally {
			// Closing the server in finally frees the port and makes a still-waiting accept fail,
			// which ends the thread.
			status.close();
		}
	}
}
