/*
 * On cancel, cancels pendingTask with interruption allowed, clears pendingTask and
 * gettingTrackInfo, and removes dialog 3 so that a later show rebuilds it.
 */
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
		// With no pendingTask, cancelling only dismisses the dialog and nothing else is reset.
		if (radio.pendingTask != null)
		{
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.gettingTrackInfo = null;
			radio.removeDialog(3);
		}
	}
}
