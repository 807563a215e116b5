/*
 * Scrolls the given ScrollView to the activity's stored trackInfoScrollY with x at 0; the target
 * is that saved offset, not the bottom.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class RadioScrollToBottomRunnable implements Runnable {
	final Radio30883 radio;
	final ScrollView scrollView;

	RadioScrollToBottomRunnable(Radio30883 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
