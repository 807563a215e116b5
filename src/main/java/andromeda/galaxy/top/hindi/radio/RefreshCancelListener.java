/*
 * If radio.infoTask is pending when the dialog is cancelled, the task is cancelled with
 * interruption, trackInfoItem and infoTask are cleared, and dialog 3 is removed. Otherwise nothing
 * happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Cancels the pending info task
final class RefreshCancelListener implements DialogInterface.OnCancelListener {
	RefreshCancelListener(Radio30891 radio30891) {
		radio = radio30891;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}

	private final Radio30891 radio;
}
