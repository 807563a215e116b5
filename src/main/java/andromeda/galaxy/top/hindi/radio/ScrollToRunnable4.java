/*
 * Scrolls the given ScrollView to Radio30884.trackInfoScrollY with x at 0, reading the offset when
 * it runs rather than when it is built.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToRunnable4 implements Runnable {
	final Radio30884 radio;
	final ScrollView view;
	ScrollToRunnable4(Radio30884 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	@Override
	public final void run() {
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
