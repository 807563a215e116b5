package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Each run flips the current-time view's visibility once, with loadingPlaylist as the phase. It
 * must run repeatedly to blink.
 */
final class BlinkRunnableSecondary implements Runnable {

    BlinkRunnableSecondary(Radio30923 owner) {
        radio = owner;
    }

    @Override
    public final void run() {
        // Does the time view exist?
        if (radio.timeCurrentView != null) {
            // Alternate the time view between shown and hidden on each run
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // The phase flips only when the view exists.
            radio.timeHidden = !radio.timeHidden;
        }
    }

    final Radio30923 radio;
}
