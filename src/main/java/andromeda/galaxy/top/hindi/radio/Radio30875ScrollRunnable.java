/*
 * Holds the ScrollView it targets and reads radio.trackInfoScrollY only when it runs, so a value
 * changed after posting is still applied; x stays 0.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

// Restores the track info scroll offset once the dialog text is laid out.
final class Radio30875ScrollRunnable implements Runnable {
    final Radio30875 radio;
    final ScrollView scrollView;

    Radio30875ScrollRunnable(Radio30875 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
