/*
 * Scrolls a track info ScrollView to the owner's saved vertical offset. The offset is read when
 * the runnable runs, not when it is constructed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

        ScrollRunnable(Radio30922 owner, ScrollView view) {
            radio = owner;
            scrollView = view;
        }

        @Override
        public final void run() {
            scrollView.scrollTo(0, radio.trackInfoScrollY);
        }

        final Radio30922 radio;
        final ScrollView scrollView;
    }
