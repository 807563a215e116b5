/*
 * Runnable tied to one Radio30915 screen and one ScrollView. It reads trackInfoScrollY only when
 * it runs, so the activity's latest saved offset is used.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollPositionRestorer
    implements Runnable
{
    final Radio30915 radio;
    final ScrollView view;

    ScrollPositionRestorer(Radio30915 radio1, ScrollView scrollview)
    {
        radio = radio1;
        view = scrollview;
    }

    /**
     * Restores only the saved vertical offset. The horizontal position always goes to 0.
     */
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
