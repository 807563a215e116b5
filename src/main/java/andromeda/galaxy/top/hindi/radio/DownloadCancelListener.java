/*
 * When the dialog is cancelled, interrupts and cancels any running loadTask, clears trackInfoItem
 * and loadTask, and removes dialog 3; with no task it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30870 radio;

	DownloadCancelListener(Radio30870 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (this.radio.loadTask != null)
		{
			this.radio.loadTask.cancel(true);
			this.radio.trackInfoItem = null;
			this.radio.loadTask = null;
			this.radio.removeDialog(3);
		}
	}
}
