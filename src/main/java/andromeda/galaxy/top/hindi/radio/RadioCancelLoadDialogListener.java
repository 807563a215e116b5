/*
 * When the dialog is cancelled, this interrupts and clears Radio30909's currentTask and
 * trackInfoItem and removes dialog 3; with no task running it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioCancelLoadDialogListener implements DialogInterface.OnCancelListener
{
	final Radio30909 radio;
	
	RadioCancelLoadDialogListener(final Radio30909 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.currentTask != null)
		{
			radio.currentTask.cancel(true);
			radio.currentTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
