/*
 * Scrolls the given ScrollView to the saved track-info offset. trackInfoScrollY is read when the
 * task runs, not when it is created, so a reset made before then is honoured.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollRunnable4
    implements Runnable
{

    ScrollRunnable4(Radio30887 radio30887, ScrollView scrollview)
    {
        radio = radio30887;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    private final Radio30887 radio;
    private final ScrollView scrollView;
}
