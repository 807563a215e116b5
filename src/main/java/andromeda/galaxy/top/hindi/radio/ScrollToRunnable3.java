/*
 * Scrolls the given ScrollView to the left edge at radio.trackInfoScrollY, reading that offset
 * when run rather than when created.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToRunnable3
    implements Runnable
{

    ScrollToRunnable3(Radio30878 radio30878, ScrollView scrollview)
    {
        radio = radio30878;
        view = scrollview;
    }

    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio30878 radio;
    final ScrollView view;
}
