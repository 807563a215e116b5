/*
 * When run, scrolls the given view to the trackInfoScrollY stored on the activity, with x fixed at
 * 0.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class Radio30874ScrollTask implements Runnable {
    final Radio30874 radio;
    final ScrollView scrollView;

    Radio30874ScrollTask(Radio30874 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
