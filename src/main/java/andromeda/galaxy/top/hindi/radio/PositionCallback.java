/*
 * Each run toggles the current-time view between visible and invisible, using timeHidden as the
 * phase. It does nothing while the view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class PositionCallback implements Runnable {

	final Radio30870 radio;
	
	PositionCallback(Radio30870 radio) {
		this.radio = radio;
	}
	
	@Override
	public void run() {
		if (radio.currentTimeView != null) {
			// When the flag is true the view is shown, and the negation at the end makes the next
			// run hide it.
			if (radio.timeHidden) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
