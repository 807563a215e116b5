/*
 * Flips the current-time view between visible and invisible on each run, toggling timeHidden so
 * the next run reverses it. A null view makes the run do nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkRunnable30886 implements Runnable {

    private final Radio30886 radio;

    BlinkRunnable30886(Radio30886 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView == null) {
            return;
        }
        if (radio.timeHidden) {
            radio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        radio.timeHidden = !radio.timeHidden;
    }
}
