/*
 * Runs when dialog 3 of Radio30865 is cancelled. It cancels the lookup with interruption allowed
 * and resets the task, item and scroll through Radio30865's static helpers.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Cancelling the getting-track-info dialog stops the running lookup, and drops its item and the
 * saved scroll offset. With no lookup running nothing happens.
 */
final class DialogGetTrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio30865 activity;

	DialogGetTrackInfoCancelListener(Radio30865 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.mGetTrackInfoTask != null) {
			activity.mGetTrackInfoTask.cancel(true);
			Radio30865.clearTrackInfoTask(activity);
			Radio30865.clearDialogItem(activity);
			Radio30865.resetTrackInfoScroll(activity);
			// Dialog 3 is removed rather than only dismissed, so the next showDialog(3) builds it
			// anew.
			activity.removeDialog(3);
		}
	}
}
