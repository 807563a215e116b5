/*
 * Shows the EULA dialog at start-up only for an activity launched from the launcher, either by the
 * launcher category or the main action, whose default preferences do not have accepted_eula set to
 * true. The dialog cannot be cancelled, and its buttons use the accept and decline listeners.
 * ActivityTracker.release() runs afterward for any non-null activity, whether or not the dialog
 * appeared.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Shows the EULA dialog when the activity was started from the launcher and
 * the EULA has not been accepted yet.
 */
public final class EulaChecker
{

	public static void checkEula(final Activity activity)
	{
		if (activity != null)
		{
			boolean acceptedEula = false;
			boolean accepted = false;
			if (activity != null) {
				Intent intent = activity.getIntent();
				if (intent != null) {
					// acceptedEula records only whether the launch came from the launcher; the
					// preference is read later.
					acceptedEula = intent
							.hasCategory(Intent.CATEGORY_LAUNCHER);
					if (acceptedEula == false) {
						final String intentAction = intent.getAction();
						if (intentAction != null) {
							acceptedEula = intentAction
									.equals(Intent.ACTION_MAIN);
						}
					}
				}
			}
			accepted = acceptedEula;
			if (accepted)
			{
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(activity);
				accepted = prefs.getBoolean("accepted_eula", false);
				if (accepted == false)
				{

					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
							activity).setTitle(R.string.eula_title)
							.setMessage(R.string.eula_text).setCancelable(false);
					dlgBuilder.setIcon(R.drawable.ic_launcher_icon);
					dlgBuilder.setPositiveButton(R.string.accept,
							new AcceptEulaListener(activity)).setNegativeButton(
							R.string.decline, new DeclineEulaListener(activity));
					dlgBuilder.show();

				}
			}

			ActivityTracker.release();
		}
	}
}
