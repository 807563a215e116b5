/*
 * Runnable that moves one ScrollView of a Radio30923 screen to the saved offset. The offset is
 * read at run time, so a value stored after posting still applies.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll trackInfoScrollY of one Radio30923 track info dialog; the
 * horizontal position always goes back to zero.
 */
final class Radio30923ScrollToBottomRunnable implements Runnable {

    Radio30923ScrollToBottomRunnable(Radio30923 owner, ScrollView view) {
        radio = owner;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio30923 radio;
    final ScrollView scrollView;
}
