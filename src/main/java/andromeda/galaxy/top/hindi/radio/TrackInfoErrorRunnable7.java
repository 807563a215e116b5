/*
 * Removes dialog 3 and shows a long toast, leaving every track-info field unchanged.
 */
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
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
