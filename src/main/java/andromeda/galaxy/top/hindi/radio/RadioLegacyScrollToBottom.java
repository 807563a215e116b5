/*
 * Restores the track-info ScrollView to the stored trackInfoScrollY offset with x at 0; the field
 * is read when run, not when constructed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class RadioLegacyScrollToBottom implements Runnable {

    final Radio30920 radio;
    final ScrollView scrollView;

    RadioLegacyScrollToBottom(Radio30920 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
