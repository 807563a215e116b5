/*
 * On cancel, cancels fetchTask with interruption allowed, clears fetchTask and trackInfoItem, and
 * removes dialog 3 so that a later show builds it again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class FetchCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30905 radio;
	
	FetchCancelListener(final Radio30905 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no fetchTask, cancelling only dismisses the dialog and nothing else is reset.
		if (radio.fetchTask != null)
		{
			radio.fetchTask.cancel(true);
			radio.fetchTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
