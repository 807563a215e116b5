/*
 * Each run flips radio.currentTimeView between visible and invisible and inverts radio.timeHidden
 * to match. Nothing happens while that view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

// Blinks the current time view
final class FrostingCallback implements Runnable {
	FrostingCallback(Radio30891 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.timeHidden)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.timeHidden = radio.timeHidden ? false : true;
		}
	}

	private final Radio30891 radio;
}
