/*
 * Scrolls the given ScrollView to the track-info offset of Radio30898, reading trackInfoScrollY
 * when run rather than when built.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Radio30898 radio;
    final ScrollView view;

    ScrollToOffsetRunnable(Radio30898 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
