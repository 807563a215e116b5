/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	
	final Radio30869 radio;
	
	TrackInfoCancelListener(Radio30869 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
