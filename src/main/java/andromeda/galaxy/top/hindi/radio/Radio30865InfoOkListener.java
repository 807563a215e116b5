/*
 * Closes the track info flow of one Radio30865 screen.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Any button of the track info dialog clears the flag.
final class Radio30865InfoOkListener implements DialogInterface.OnClickListener {

	final Radio30865 activity;

	Radio30865InfoOkListener(Radio30865 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With the flag false, the screen no longer treats the track info dialog as showing.
		activity.mShowingTrackInfo = false;
	}
}
