/*
 * When the dialog is cancelled, this interrupts and clears Radio30911's ringtoneTask and
 * pendingItem and removes dialog 3; with no task running it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioCancelLoadDialogListener2 implements DialogInterface.OnCancelListener
{
	final Radio30911 radio;
	
	RadioCancelLoadDialogListener2(final Radio30911 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.ringtoneTask != null)
		{
			radio.ringtoneTask.cancel(true);
			radio.ringtoneTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
