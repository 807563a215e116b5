/*
 * Cancels a stored info task when its progress dialog is cancelled, clears both infoTask and
 * trackInfoItem, and removes the progress dialog; with no task stored nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30894CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Radio30894 radio;
	
	Radio30894CancelTaskListener(Radio30894 r)
	{
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.infoTask != null)
		{
			radio.infoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.infoTask = null;
			// 3: track info progress dialog
			radio.removeDialog(3);			
		}
	}
}
