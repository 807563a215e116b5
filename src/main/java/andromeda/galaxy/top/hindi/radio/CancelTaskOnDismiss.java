package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Called when the dialog displayed while loading is cancelled, such as by pressing the back key.
final class CancelTaskOnDismiss implements DialogInterface.OnCancelListener {
	final Radio30879 radio;
    
	CancelTaskOnDismiss(Radio30879 radio) {
		this.radio = radio;
	}

	@Override 
	public final void onCancel(DialogInterface dialog) {
		// With no running load there is nothing to cancel and the dialog is left alone.
		if (radio.loadingTask != null) {
			radio.loadingTask.cancel(true);
			radio.pendingTrack = null;
			radio.loadingTask = null;
			radio.removeDialog(3);
		}
	}
}
