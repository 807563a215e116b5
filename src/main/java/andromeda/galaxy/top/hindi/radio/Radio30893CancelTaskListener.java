/*
 * Cancels a stored track info task when its progress dialog is cancelled, then clears
 * trackInfoItem, refreshes the playback state, hides the refresh progress and removes the progress
 * dialog; with no task stored nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30893CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Radio30893 radio;
	
	Radio30893CancelTaskListener(Radio30893 r)
	{
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.updatePlaybackState();
			radio.hideRefreshProgress();
			// 3: track info progress dialog
			radio.removeDialog(3);			
		}
	}
}
