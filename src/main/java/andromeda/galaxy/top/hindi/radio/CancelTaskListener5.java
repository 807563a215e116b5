/*
 * On cancel of the loading dialog in Radio30876, cancels any running track-info load, clears it
 * and the chosen item, and removes dialog 3.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener5
	implements DialogInterface.OnCancelListener
{
	CancelTaskListener5(Radio30876 radio30876)
	{
		radio = radio30876;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		if (radio.loadTask != null)
		{
			// cancel(true) may interrupt the running load; the reference is then cleared so later
			// checks see no load.
			radio.loadTask.cancel(true);
			radio.loadTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}

	final Radio30876 radio;
}
