/*
 * Clears the activity's showing-track-info flag when any button of the dialog is clicked,
 * whichever button it was.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissFlagOnClick implements DialogInterface.OnClickListener {
	final Radio30879 radio;
    
	DismissFlagOnClick(Radio30879 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
