package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

// Shows an error toast when track info is unavailable
final class NoTrackRunnable2 implements Runnable {
	NoTrackRunnable2(Radio30891 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Dialog 3 is closed, and no info dialog follows; only the long toast reports the failure.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Radio30891 radio;
}
