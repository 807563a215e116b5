package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
	final Radio30904 radio;

	TrackInfoErrorRunnable7(Radio30904 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
	}
}
