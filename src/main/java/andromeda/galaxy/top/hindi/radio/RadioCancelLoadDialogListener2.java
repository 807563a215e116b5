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
		// With no ringtoneTask, cancelling only dismisses the dialog and nothing else is reset.
		if (radio.ringtoneTask != null)
		{
			radio.ringtoneTask.cancel(true);
			Radio30911.access$5000(radio);
			Radio30911.access$4200(radio);
			radio.removeDialog(3);
		}
	}
}
