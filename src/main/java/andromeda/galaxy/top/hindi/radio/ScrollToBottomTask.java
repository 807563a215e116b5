/*
 * Restores the ScrollView to the vertical offset saved in the activity's trackInfoScrollY, with
 * horizontal offset 0.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToBottomTask implements Runnable {

    final Radio30895 activity;
    final ScrollView scrollView;

    ScrollToBottomTask(Radio30895 radio, ScrollView scrollView) {
        this.activity = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
