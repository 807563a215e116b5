/*
 * Sets showingTrackInfo to false whenever a button of the dialog it is attached to is clicked.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioDismissClickListener implements DialogInterface.OnClickListener {
	final Radio30883 radio;

	RadioDismissClickListener(Radio30883 radio) {
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
