/*
 * Blinks the time label of a Radio30866 screen. Each run flips the label's visibility and inverts
 * the shared timeHidden flag, so successive runs alternate between visible and invisible. A null
 * view makes the run do nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

    final Radio30866 radio;

    BlinkRunnable3(Radio30866 radio) {
        this.radio = radio;
    }

    // Toggles the visibility of the current time view on each run.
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
