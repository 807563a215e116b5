/*
 * Dismisses the dialog and then finishes the activity that showed it. Nothing stores the decline,
 * which is why the question comes back.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Decline button of the EULA dialog: closes the screen; the EULA is asked again on the next
 * launcher start.
 */
final class DeclineEulaListener implements DialogInterface.OnClickListener
{
	private final Activity activity;

	DeclineEulaListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.finish();
	}
}
