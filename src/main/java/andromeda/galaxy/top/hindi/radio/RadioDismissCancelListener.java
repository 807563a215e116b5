/*
 * Sets the activity's showingTrackInfo to false when its dialog is cancelled, so the activity no
 * longer treats track info as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioDismissCancelListener implements DialogInterface.OnCancelListener {
	final Radio30883 radio;

	RadioDismissCancelListener(Radio30883 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
