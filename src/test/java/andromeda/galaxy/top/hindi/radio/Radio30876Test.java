/*
 * Starts Radio30876 through the shared host rule, then asserts that its two rows, live and station
 * ID, show, and that the item the host plays is the first one in its playlist.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30876Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30876 radio = host.start("Radio30876");
		StationLauncher.assertRows(radio, "Radio 30876 live", "Radio 30876 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}
}
