/*
 * Clears the showing-track-info flag on this activity when the dialog this listener is attached to
 * is cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class LegacyDismissFlagOnCancel implements DialogInterface.OnCancelListener {
	final Radio30880 radio;
    
	LegacyDismissFlagOnCancel(Radio30880 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
