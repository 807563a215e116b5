/*
 * Flips the current-time view between visible and invisible on each run, which makes it blink, and
 * stores the new state in the activity's timeHidden flag; it does nothing while that view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkTask implements Runnable {

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.timeHidden) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            boolean toggled = this.radio.timeHidden;
            toggled = true ^ toggled;
            this.radio.timeHidden = toggled;
        }
    }

    final Radio30919 radio;

    BlinkTask(Radio30919 radio) {
        this.radio = radio;
    }

}
