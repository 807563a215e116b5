/*
 * Stops the pending track info request of the Radio30906 screen when its dialog is cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30906ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30906 radio;
	
	Radio30906ProgressCancelListener(final Radio30906 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no currentTask, cancelling only dismisses the dialog and nothing else is reset.
		if (radio.currentTask != null)
		{
			// The task is cancelled first, then currentTask and infoItem are cleared, so no
			// pending request remains recorded.
			radio.currentTask.cancel(true);
			radio.currentTask = null;
			radio.infoItem = null;
			// Removing dialog 3 drops it entirely, so the next show builds it again.
			radio.removeDialog(3);
		}
	}
}
