/*
 * Checks the license dialog that a station shows when it is launched from the launcher. Station
 * follows a station's onCreate order, tracker first and then checkEula. launch builds it with a
 * MAIN/LAUNCHER intent and runs it through setup. shownEula returns the latest dialog only while
 * it is showing and titled "License agreement". Accepting stores accepted_eula in the default
 * shared preferences, so later launches show nothing. Declining finishes the activity and leaves
 * the flag unset, so the next launch asks again.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EulaCheckerTest {

	/** Checks the EULA in onCreate, after the tracker, as the stations do. */
	public static class Station extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ActivityTracker.activityCreated(this);
			EulaChecker.checkEula(this);
		}
	}

	static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), Station.class);
		return Robolectric.buildActivity(Station.class, intent).setup().get();
	}

	/**
	 * Returns null when no dialog was created or the latest one has been dismissed, so callers can
	 * assert both presence and absence.
	 */
	static AlertDialog shownEula() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		assertEquals("License agreement", Shadows.shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void acceptedEulaIsRememberedAndNotShownAgain() {
		Activity station = launch();
		AlertDialog eula = shownEula();
		// A dialog that is not cancelable can't be dismissed with back or an outside tap, only
		// through its buttons.
		assertFalse(Shadows.shadowOf(eula).isCancelable());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before the dialog and activity are
		// checked.
		ShadowLooper.idleMainLooper();

		assertFalse(eula.isShowing());
		assertFalse(station.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(station).getBoolean("accepted_eula", false));
		// Forgets the dialogs shown so far, so a null from shownEula after the next launch means
		// that launch created none.
		ShadowDialog.reset();
		launch();
		assertNull(shownEula());
	}

	@Test
	public void declinedEulaClosesTheScreenAndAsksAgain() {
		Activity station = launch();
		shownEula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(station.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(station).getBoolean("accepted_eula", false));
		launch();
		assertTrue(shownEula() != null);
	}

	@Test
	public void startNotFromTheLauncherShowsNoEula() {
		// This intent has neither the MAIN action nor the LAUNCHER category, and with it no dialog
		// is created at all.
		Robolectric.buildActivity(Station.class, new Intent(RuntimeEnvironment.getApplication(), Station.class)).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
