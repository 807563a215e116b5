/*
 * Sets the activity's showingTrackInfo to false when the dialog it listens to is cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
	final Radio30882 radio;

	DismissCancelListener3(Radio30882 activity) {
		this.radio = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
