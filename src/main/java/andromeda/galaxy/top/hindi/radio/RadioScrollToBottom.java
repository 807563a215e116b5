/*
 * Scrolls the given ScrollView to x 0 and Radio30921's current trackInfoScrollY, read at run time,
 * putting back the saved track-info position.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class RadioScrollToBottom implements Runnable {

    final Radio30921 radio;
    final ScrollView scrollView;

    RadioScrollToBottom(Radio30921 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
