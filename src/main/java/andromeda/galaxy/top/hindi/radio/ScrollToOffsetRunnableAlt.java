/*
 * Moves the given ScrollView to the Radio30899 track-info offset, reading trackInfoScrollY each
 * time it runs, not when constructed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToOffsetRunnableAlt implements Runnable {
    final Radio30899 radio;
    final ScrollView view;

    ScrollToOffsetRunnableAlt(Radio30899 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
