/*
 * Scrolls the given ScrollView back to Radio30900's saved vertical offset trackInfoScrollY, with
 * the horizontal offset fixed at 0.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

// Runnable for scrolling track info
final class ScrollRunnable5 implements Runnable {
    final Radio30900 radio;
    final ScrollView view;
    
    ScrollRunnable5(Radio30900 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
