/*
 * When the dialog is cancelled, cancels the Radio30884 resolve task if one exists, allowing
 * interruption. It then clears the pending track info item and the task reference and removes
 * dialog 3. With no task, cancel does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {
	final Radio30884 radio;
	CancelTaskDialogListener2(Radio30884 radio) {
		this.radio = radio;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.radio.resolveTask != null) {
			this.radio.resolveTask.cancel(true);
			Radio30884.clearTrackInfoItem(this.radio);
			Radio30884.clearResolveTask(this.radio);
			this.radio.removeDialog(3);
		}
	}
}
