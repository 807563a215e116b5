/*
 * Sets showingTrackInfo to false when any button of its dialog is clicked, whichever one it was.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
	final Radio30882 radio;

	DismissClickListener3(Radio30882 activity) {
		this.radio = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
