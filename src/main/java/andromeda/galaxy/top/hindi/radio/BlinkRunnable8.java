package andromeda.galaxy.top.hindi.radio;

import android.view.View;

// Runnable that toggles the visibility of the time view to make it blink
final class BlinkRunnable8 implements Runnable {
    final Radio30900 radio;
    
    BlinkRunnable8(Radio30900 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // Visibility 0 is VISIBLE and 4 is INVISIBLE, which keeps the layout space. Each run
            // flips the phase once.
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
