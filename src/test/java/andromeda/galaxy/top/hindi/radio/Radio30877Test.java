/*
 * Starts Radio30877 through the shared host rule. It asserts the live, Relay and station ID rows,
 * where Relay is the expanded .pls entry, and checks that playing returns the first item of its
 * list.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio30877Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30877 radio = host.start("Radio30877");
		StationLauncher.assertRows(radio, "Radio 30877 live", "Relay", "Radio 30877 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}
}
