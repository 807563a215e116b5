/*
 * Sets radio.showingTrackInfo to false when any button of its dialog is clicked; the which
 * argument is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Info Ok listener
final class InfoOkListener implements DialogInterface.OnClickListener {
	InfoOkListener(Radio30891 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

	private final Radio30891 radio;
}
