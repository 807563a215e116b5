/*
 * Clears the showing-track-info flag on this activity when any button of the dialog is clicked,
 * whichever one.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class LegacyDismissFlagOnClick implements DialogInterface.OnClickListener {
	final Radio30880 radio;
    
	LegacyDismissFlagOnClick(Radio30880 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
