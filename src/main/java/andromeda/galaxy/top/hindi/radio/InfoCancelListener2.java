/*
 * Sets radio.showingTrackInfo to false whenever the dialog it listens to is cancelled, however the
 * cancel came about.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Info cancel listener
final class InfoCancelListener2 implements DialogInterface.OnCancelListener {
	InfoCancelListener2(Radio30891 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	private final Radio30891 radio;
}
