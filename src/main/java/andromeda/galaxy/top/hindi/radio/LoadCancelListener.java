package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30904 radio;
	
	LoadCancelListener(final Radio30904 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no loadTask, cancelling only dismisses the dialog and nothing else is reset.
		if (radio.loadTask != null)
		{
			radio.loadTask.cancel(true);
			radio.loadTask = null;
			radio.gettingTrackInfo = null;
			radio.removeDialog(3);
		}
	}
}
