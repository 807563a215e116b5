/*
 * Restores the ScrollView to the vertical offset saved in trackInfoScrollY, keeping x at 0, rather
 * than scrolling to the bottom.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable {
	final Radio30882 radio;
	final ScrollView scrollView;

	ScrollToBottomRunnable2(Radio30882 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
