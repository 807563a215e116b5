/*
 * Each run flips the current-time view between visible and invisible, using hasPendingRefresh as
 * the phase. Nothing happens while the view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class PlayerCallback implements Runnable {

	final Radio30869 radio;
	
	PlayerCallback(Radio30869 radio) {
		this.radio = radio;
	}
	
	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			// When the flag is true the view is shown, and the flip at the end makes the next run
			// hide it.
			if (radio.hasPendingRefresh) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.hasPendingRefresh = !radio.hasPendingRefresh;
		}
	}
}
