/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class ShowInfoErrorRunnable implements Runnable {
	final Radio30884 radio;
	ShowInfoErrorRunnable(Radio30884 radio) {
		this.radio = radio;
	}
	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
