/*
 * Handles cancelling of one Radio30914 screen's progress dialog, which is tracked in
 * trackInfoTask.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running track info task, with
 * interruption, and closes the dialog. With no task it does nothing.
 */
final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio30914 radio;

	ProgressDialogCancelListener(Radio30914 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			// The item is dropped along with the task, so no stale lookup target stays behind.
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
