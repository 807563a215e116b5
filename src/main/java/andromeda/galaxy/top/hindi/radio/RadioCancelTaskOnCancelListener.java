/*
 * On dialog cancel, cancels the running track-info task with interruption, clears the pending item
 * and task, and removes dialog 3. Without a task, nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioCancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
	final Radio30883 radio;

	RadioCancelTaskOnCancelListener(Radio30883 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (this.radio.currentTask != null) {
			this.radio.currentTask.cancel(true);
			this.radio.trackInfoItem = null;
			this.radio.currentTask = null;
			this.radio.removeDialog(3);
		}
	}
}
