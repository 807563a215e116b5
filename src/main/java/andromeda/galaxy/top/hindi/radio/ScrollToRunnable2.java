/*
 * Restores the track-info scroll position by scrolling the given view to the saved
 * trackInfoScrollY, with the horizontal offset kept at zero.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {

    final Radio30866 radio;
    final ScrollView scrollView;

    ScrollToRunnable2(Radio30866 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
