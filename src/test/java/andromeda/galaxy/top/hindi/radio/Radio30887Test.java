/*
 * Tests Radio30887 under Robolectric. The first test is the usual start, rows and play check. The
 * second switches the host's audio service between paused and playing, advances the main looper's
 * clock each time, and then reads the visibility of the current time view. The blinking comes only
 * from callbacks posted to the main looper, so the simulated clock alone decides what has run.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Radio30887Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station binds its cache service, expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30887 radio = host.start("Radio30887");
		assertNotNull(radio.cacheService);
		StationLauncher.assertRows(radio, "Radio 30887 live", "Relay", "Radio 30887 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** The time blinks while the service is paused on this playlist and shows steadily once it plays. */
	@Test
	public void timeBlinksOnlyWhilePaused() throws Exception {
		// A fresh activity is started here, so this test does not depend on the one above.
		Radio30887 radio = host.start("Radio30887");
		host.play(radio);
		View time = radio.findViewById(R.id.time_current);
		host.audio().setPlaybackState(PlaybackState.Paused);
		// Moves the main looper clock forward 600 ms so that every blink callback due within that
		// window runs, after which the time view is expected to be hidden.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, time.getVisibility());
		host.audio().setPlaybackState(PlaybackState.Playing);
		// The same move forward after switching to Playing. The view must end up visible whichever
		// phase the blink was in.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, time.getVisibility());
	}
}
