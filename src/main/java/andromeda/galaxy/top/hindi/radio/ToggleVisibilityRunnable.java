package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and hidden to make it blink. It does nothing while
 * currentTimeView is null.
 */
final class ToggleVisibilityRunnable implements Runnable {
    final Radio30899 radio;

    ToggleVisibilityRunnable(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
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
