package andromeda.galaxy.top.hindi.radio;

import android.view.View;

// Blinks the time view by switching its visibility on each run.
final class Radio30874VisibilityToggle implements Runnable {
    final Radio30874 radio;

    Radio30874VisibilityToggle(Radio30874 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips blinkOn, so repeated runs alternate VISIBLE and INVISIBLE;
        // without a view the flag stays as it is.
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
