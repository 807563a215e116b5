/*
 * When the track-info progress dialog is cancelled, this cancels the running task with
 * interruption, clears the pending item and task, and removes that dialog. Without a task it does
 * nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
	final Radio30882 radio;

	CancelTaskOnCancelListener(Radio30882 activity) {
		this.radio = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		if (this.radio.currentTask != null) {
			this.radio.currentTask.cancel(true);
			this.radio.trackInfoItem = null;
			this.radio.currentTask = null;
			this.radio.removeDialog(Radio30882.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
