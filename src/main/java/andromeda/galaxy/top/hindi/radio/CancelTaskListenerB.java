/*
 * On dialog cancel, this cancels and clears loadTask, drops the pending trackInfoItem and removes
 * dialog 3; if loadTask is already null, nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListenerB implements DialogInterface.OnCancelListener
{
	final Radio30918 radio;

	CancelTaskListenerB(Radio30918 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		if (this.radio.loadTask != null)
		{
			this.radio.loadTask.cancel(true);
			this.radio.loadTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
