/*
 * Tests Radio30893. The first test starts and plays it. The second holds the background part of an
 * AsyncTask in a paused executor, then opens a track info lookup from the context menu. It cancels
 * the loading dialog and only then lets the background work finish. The order matters: cancel must
 * come before the result arrives, and the pending item must still end up null.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Radio30893Test {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** Started as the launcher starts it, the station expands its .pls entry, shows its rows and plays. */
	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		Radio30893 radio = host.start("Radio30893");
		StationLauncher.assertRows(radio, "Radio 30893 live", "Relay", "Radio 30893 station ID");
		assertEquals(radio.playlist.getItem(0), host.play(radio));
	}

	/** Its own cancel listener: a cancelled track info lookup is forgotten, so no saved state brings it back. */
	@Test
	public void cancelledTrackInfoIsForgotten() throws Exception {
		// The paused executor keeps background work until runAll, so the cancel can happen while
		// the lookup is still pending.
		PausedExecutorService background = new PausedExecutorService();
		// Every AsyncTask started from here on runs its background part on this executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Radio30893 radio = host.start("Radio30893");
		RoboMenuItem info = new RoboMenuItem(radio);
		// This group id and item id pair is what onContextItemSelected takes for a track info
		// request, which opens a loading dialog.
		info.setGroupId(6);
		info.setItemId(2);
		radio.onContextItemSelected(info);
		ShadowLooper.idleMainLooper();
		// The latest dialog is the loading dialog that the lookup opened.
		Dialog loading = ShadowDialog.getLatestDialog();
		// cancel, not dismiss, so that the activity's cancel listener runs.
		loading.cancel();
		ShadowLooper.idleMainLooper();
		// Only now does the background part finish, and its result must not bring the item back.
		background.runAll();
		ShadowLooper.idleMainLooper();
		assertNull(radio.trackInfoItem);
	}
}
