/*
 * On cancel, if a track info task is pending, it is stopped (interrupting it if running),
 * trackInfoItem and trackInfoTask are cleared, and dialog 3 is removed. Otherwise nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Cancels the pending track info task
final class CancelTaskDialogListener3 implements DialogInterface.OnCancelListener {
	CancelTaskDialogListener3(Radio30890 radio30890) {
		radio = radio30890;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}

	private final Radio30890 radio;
}
