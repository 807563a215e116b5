/*
 * Resets only mShowingTrackInfo of Radio30865. The stored track info fields stay as they were.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Cancelling the track info dialog clears the flag, as its button does.
final class InfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio30865 activity;

	InfoCancelListener(Radio30865 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.mShowingTrackInfo = false;
	}
}
