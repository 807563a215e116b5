/*
 * Blinks the current-time view: each run shows or hides it by the shared ready flag, then inverts
 * the flag so runs alternate; a null view changes nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class RadioBlinkTask implements Runnable {

    final Radio30921 radio;

    RadioBlinkTask(Radio30921 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.ready) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.ready = !this.radio.ready;
        }
    }
}
