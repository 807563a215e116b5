/*
 * Each run flips radio.timeCurrentView between visible and invisible and inverts radio.timeHidden
 * to match. Nothing happens while that view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

// Blinks the current time view
final class BlinkVisibilityTask implements Runnable {
	BlinkVisibilityTask(Radio30890 radio30890) {
		radio = radio30890;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.timeHidden)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			radio.timeHidden = radio.timeHidden ? false : true;
		}
	}

	private final Radio30890 radio;
}
