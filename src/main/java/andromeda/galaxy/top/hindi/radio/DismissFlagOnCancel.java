/*
 * Clears the activity's showing-track-info flag when the dialog this listener is attached to is
 * cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissFlagOnCancel implements DialogInterface.OnCancelListener {
	final Radio30879 radio;
    
	DismissFlagOnCancel(Radio30879 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
