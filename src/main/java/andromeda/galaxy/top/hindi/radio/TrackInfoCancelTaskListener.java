/*
 * On cancel, stops a running track-info task with cancel(true), clears the task and item
 * references, and removes dialog 3.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class TrackInfoCancelTaskListener implements DialogInterface.OnCancelListener {
	
	final Radio30869 radio;
	
	TrackInfoCancelTaskListener(Radio30869 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// With no task in flight nothing is done, including removing the dialog.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
