/*
 * Starts Radio30874 through the shared host rule, then checks that its live row and station ID row
 * show, and that the host's play call returns the first item of its playlist.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30874Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30874 radio = host.start("Radio30874");
		StationLauncher.assertRows(radio, "Radio 30874 live", "Radio 30874 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}
}
