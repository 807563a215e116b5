/*
 * Flips the visibility of the activity's current-time view on each run and stores the inverse of
 * timeHidden back into it. While the view is null, neither the view nor the flag changes.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
	final Radio30883 radio;

	BlinkRunnable6(Radio30883 radio) {
		this.radio = radio;
	}

	public final void run() {
		boolean toggled = false;
		if (this.radio.timeCurrentView != null) {
			if (this.radio.timeHidden) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			if (!this.radio.timeHidden) {
				toggled = true;
			}
			this.radio.timeHidden = toggled;
		}
	}
}
