/*
 * When the dialog is cancelled, this cancels ringtoneTask, clears it and trackInfoItem, and
 * removes dialog 3; if no task is pending, nothing changes.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Radio30917 radio;

	CancelTaskListener(Radio30917 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		if (this.radio.ringtoneTask != null)
		{
			this.radio.ringtoneTask.cancel(true);
			this.radio.ringtoneTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
