/*
 * Scrolls the given scroll view back to the vertical offset saved on the activity, with the
 * horizontal offset fixed at zero.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Radio30879 radio;
	final ScrollView scrollView;
    
	ScrollToPositionRunnable(Radio30879 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
