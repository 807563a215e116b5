/*
 * Each run switches the Radio30884 current time view between visible and invisible and flips
 * timeHidden to match, so posting it again and again makes the time blink. Nothing happens when
 * the view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class VisibilityBlinkRunnable2 implements Runnable {
	final Radio30884 radio;
	VisibilityBlinkRunnable2(Radio30884 radio) {
		this.radio = radio;
	}
	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.timeHidden) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			this.radio.timeHidden = !this.radio.timeHidden;
		}
	}
}
