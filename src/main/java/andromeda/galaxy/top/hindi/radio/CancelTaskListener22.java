/*
 * On cancel of the loading dialog in Radio30877, cancels any pending track-info load, clears that
 * task and the chosen item, and removes dialog 3.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener22
	implements DialogInterface.OnCancelListener
{
	CancelTaskListener22(Radio30877 radio30877)
	{
		radio = radio30877;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		// When no load is pending the cancel does nothing, and dialog 3 is not removed.
		if (radio.pendingLoadTask != null)
		{
			radio.pendingLoadTask.cancel(true);
			radio.pendingLoadTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}

	final Radio30877 radio;
}
