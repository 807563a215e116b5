package andromeda.galaxy.top.hindi.radio;

import android.view.View;

// Blinks the time view by switching its visibility on each run.
final class Radio30873VisibilityToggle implements Runnable {
    final Radio30873 radio;

    Radio30873VisibilityToggle(Radio30873 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips blinkOn, so repeated runs alternate VISIBLE and INVISIBLE;
        // without a view the flag stays as it is.
        if (radio.currentTimeView != null) {
            if (radio.blinkOn) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkOn = !radio.blinkOn;
        }
    }
}
