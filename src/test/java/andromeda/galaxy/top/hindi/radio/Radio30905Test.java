package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30905Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station binds its cache service, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30905 radio = host.start("Radio30905");
		assertNotNull(radio.audioCacheService);
		StationLauncher.assertRows(radio, "Radio 30905 live", "Radio 30905 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** Playing, the time stays shown; paused, it blinks. */
	@Test
	public void blinksOnlyWhilePaused() throws Exception {
		Radio30905 radio = host.start("Radio30905");
		host.play(radio);
		assertFalse(radio.progressDelayer.handler.hasCallbacks(radio.progressDelayer.repeatRunnable));
		radio.findViewById(R.id.pause).performClick();
		host.deliverStartedServices();
		assertTrue(radio.progressDelayer.handler.hasCallbacks(radio.progressDelayer.repeatRunnable));
	}
}
