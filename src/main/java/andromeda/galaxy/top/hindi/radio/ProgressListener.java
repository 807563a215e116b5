/*
 * Is posted repeatedly by the screen to make the time view blink.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

// Blinks the elapsed time of Radio30875 while playback is paused: each run flips its visibility.
final class ProgressListener implements Runnable {
    final Radio30875 radio;
    /**
     * Starts false, so the first run hides the view, the second shows it again, and so on.
     */
    private boolean hidden;

    ProgressListener(Radio30875 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a time view the state stays as it is.
        if(radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
            hidden = !hidden;
        }
    }
}
