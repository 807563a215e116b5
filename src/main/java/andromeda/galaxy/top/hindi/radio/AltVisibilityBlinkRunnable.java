/*
 * Each run switches the Radio30885 current time view between visible and invisible and flips
 * timeHidden to match, so posting it again and again makes the time blink. Nothing happens when
 * the view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class AltVisibilityBlinkRunnable implements Runnable {
	final Radio30885 radio;
	AltVisibilityBlinkRunnable(Radio30885 radio) {
		this.radio = radio;
	}
	@Override
	public final void run() {
		if (this.radio.timeCurrentView != null) {
			if (this.radio.timeHidden) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			this.radio.timeHidden = !this.radio.timeHidden;
		}
	}
}
