/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY, with x kept at 0, reading
 * the value at run time.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToPositionRunnable30885 implements Runnable {

    private final Radio30885 radio;
    private final ScrollView scrollView;

    ScrollToPositionRunnable30885(Radio30885 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
