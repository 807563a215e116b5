package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Called when the dialog displayed while loading is cancelled, such as by pressing the back key.
final class LegacyCancelTaskOnDismiss implements DialogInterface.OnCancelListener {
	final Radio30880 radio;
    
	LegacyCancelTaskOnDismiss(Radio30880 radio) {
		this.radio = radio;
	}

	@Override 
	public final void onCancel(DialogInterface dialog) {
		// With no running load there is nothing to cancel and the dialog is left alone.
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}
}
