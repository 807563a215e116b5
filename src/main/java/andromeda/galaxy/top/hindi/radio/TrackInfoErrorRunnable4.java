/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
	final Radio30882 radio;

	TrackInfoErrorRunnable4(Radio30882 radio) {
		this.radio = radio;
	}

	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
