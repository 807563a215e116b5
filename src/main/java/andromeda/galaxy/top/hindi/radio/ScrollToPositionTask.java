/*
 * Scrolls the given ScrollView back to the saved trackInfoScrollY, staying at the left edge,
 * whenever it runs.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

    @Override
    public final void run() {
        this.scroller.scrollTo(0, this.radio.trackInfoScrollY);
    }

    final Radio30919 radio;
    final ScrollView scroller;

    ScrollToPositionTask(Radio30919 radio, ScrollView scroller) {
        this.radio = radio;
        this.scroller = scroller;
    }

}
