/*
 * Each run flips the current time view between visible and invisible, so repeated runs make the
 * elapsed time blink.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
	final Radio30880 radio;
    
	BlinkIndicatorRunnable(Radio30880 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no view, the hidden flag is left unchanged.
		if (radio.currentTimeView != null) {
			if (radio.timeHidden) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
