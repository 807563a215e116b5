/*
 * Dismisses dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
	
	final Radio30869 radio;
	
	NoItemRunnable(Radio30869 radio) {
		this.radio = radio;
	}
	
	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
