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
		// With no currentTask, cancelling only dismisses the dialog and nothing else is reset.
		if (radio.currentTask != null)
		{
			radio.currentTask.cancel(true);
			Radio30909.access$5000(radio);
			Radio30909.access$4200(radio);
			radio.removeDialog(3);
		}
	}
}
