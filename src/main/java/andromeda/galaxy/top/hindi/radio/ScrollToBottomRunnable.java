/*
 * Runnable tied to one Radio30914 screen and one ScrollView. Each run reads trackInfoScrollY
 * afresh, so it may be posted before the offset is final.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of the track info view once it is laid out; x is always 0.
 */
final class ScrollToBottomRunnable implements Runnable {
	final Radio30914 radio;
	final ScrollView view;

	ScrollToBottomRunnable(Radio30914 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
