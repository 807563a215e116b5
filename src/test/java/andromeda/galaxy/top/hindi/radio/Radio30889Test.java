/*
 * Tests Radio30889. The first test is a start and play check. The second clicks a row so the
 * service plays it, delivers the queued service start, and then uses the menu item for going to
 * the current track. It checks the list selection and that no toast appeared.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Radio30889Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30889 radio = host.start("Radio30889");
		StationLauncher.assertRows(radio, "Radio 30889 live", "Relay", "Radio 30889 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** Go to current track selects the row that the service plays; only without one the toast shows. */
	@Test
	public void goToCurrentTrackSelectsThePlayingRow() throws Exception {
		Radio30889 radio = host.start("Radio30889");
		// Clicks the row at position 2 with id 2 and no view, which makes that row's item the one
		// the service plays.
		radio.getListView().performItemClick(null, 2, 2);
		// Without this step the service has not yet taken the track, so the menu item would find
		// nothing playing.
		host.deliverStartedServices();
		// clickMenuItem fires the options item through the shadow without opening a menu.
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(2, radio.getListView().getSelectedItemPosition());
		// getTextOfLatestToast is null only when no toast has been shown at all during the test.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
