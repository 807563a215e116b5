/*
 * Saves acceptance of the EULA to the default shared preferences when the accept button is
 * clicked, then closes the dialog.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Accept button of the EULA dialog: remembers the acceptance, so later launcher starts skip the
 * dialog.
 */
final class AcceptEulaListener implements DialogInterface.OnClickListener
{
	private final Activity activity;

	AcceptEulaListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// commit writes synchronously, so accepted_eula is true on disk before the dialog closes
		// and before any later read.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("accepted_eula", true).commit();
		dialog.dismiss();
	}
}
