package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

// Shows an error toast when track info is unavailable
final class TrackInfoErrorToast4 implements Runnable {
    TrackInfoErrorToast4(Radio30890 radio30890) {
		radio = radio30890;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// Dialog 3 is closed before the toast appears.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Radio30890 radio;
}
