package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Each run flips timeView between visible and hidden to make it blink. It does nothing while
 * timeView is null.
 */
final class ToggleVisibilityRunnable implements Runnable {
    final Radio30899 radio;

    ToggleVisibilityRunnable(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            if (radio.blinkOn) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkOn = !radio.blinkOn;
        }
    }
}
