/*
 * When the dialog is cancelled, interrupts and cancels any running infoTask, clears trackInfoItem
 * and infoTask, and removes dialog 3; with no task it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class SecondaryDownloadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30871 radio;

	SecondaryDownloadCancelListener(Radio30871 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (this.radio.infoTask != null)
		{
			this.radio.infoTask.cancel(true);
			this.radio.trackInfoItem = null;
			this.radio.infoTask = null;
			this.radio.removeDialog(3);
		}
	}
}
