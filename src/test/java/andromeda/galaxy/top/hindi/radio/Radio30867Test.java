/*
 * Drives Radio30867 under Robolectric through the shared host rule. One test is a plain start and
 * play. Another stops and restarts the same instance after the host's audio service has been given
 * another station's playlist. A third pauses playback and checks that a repeating callback stays
 * queued on the indicator's handler until the activity is destroyed. The tests built on the
 * controller step through the lifecycle by hand, so service state can change between stop and
 * start.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Radio30867Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station binds its cache service, expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30867 radio = host.start("Radio30867");
		assertTrue(radio.cacheAvailable);
		StationLauncher.assertRows(radio, "Radio 30867 live", "Relay", "Radio 30867 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** Back on screen while the service holds another station's list, the station keeps its own. */
	@Test
	public void returningKeepsItsOwnListBesideAnotherStations() throws Exception {
		// startController, not start, so that the test can stop and then restart this same
		// instance.
		ActivityController<Radio30867> controller = host.startController("Radio30867");
		Radio30867 radio = controller.get();
		// The reference is kept so that object identity can be compared after the restart.
		Playlist own = radio.playlist;
		controller.pause().stop();
		// A one-track list named for Radio30866 is set while the activity is stopped, so the
		// service holds another station's list when the activity comes back.
		host.audio().setPlaylist(new PlaylistBuilder("Radio30866", "").addTracks(
				new String[] { "http://stream.example.com/radio30866/live.mp3" }, new String[] { "Other" }, null, null).build());
		controller.start();
		// Runs whatever the restart posted to the main looper before the list is checked.
		ShadowLooper.idleMainLooper();
		// It must be the same object, not an equal one: the activity must not take over the
		// service's list or rebuild its own from it.
		assertSame(own, radio.playlist);
		StationLauncher.assertRows(radio, "Radio 30867 live", "Relay", "Radio 30867 station ID");
	}

	/** Paused, the time blinks; leaving the station ends the blinking. */
	@Test
	public void leavingWhilePausedEndsTheBlinking() throws Exception {
		ActivityController<Radio30867> controller = host.startController("Radio30867");
		Radio30867 radio = controller.get();
		host.play(radio);
		radio.findViewById(R.id.pause).performClick();
		// Lets the host deliver the service starts that the pause click queued, so the paused
		// state reaches the indicator before the handler is checked.
		host.deliverStartedServices();
		// hasCallbacks is true while repeatRunnable is still queued on the indicator's handler,
		// which is how the blinking shows here.
		assertTrue(radio.indicator.handler.hasCallbacks(radio.indicator.repeatRunnable));
		controller.pause().stop().destroy();
		// After destroy nothing may stay queued on the handler for the finished activity.
		assertFalse(radio.indicator.handler.hasCallbacks(radio.indicator.repeatRunnable));
	}
}
