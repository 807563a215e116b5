package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

/**
 * Runs when loading track info fails: closes the loading dialog and tells the user.
 */
final class LegacyTrackInfoErrorToast implements Runnable {
	final Radio30880 radio;
    
	LegacyTrackInfoErrorToast(Radio30880 radio) {
		this.radio = radio;
	}

	@Override 
	public final void run() {
		// Remove the connecting dialog which is currently shown.
		radio.removeDialog(3);
		// The metadata load has failed.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
