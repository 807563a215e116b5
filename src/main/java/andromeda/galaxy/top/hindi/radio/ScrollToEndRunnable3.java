package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

// Restores the scroll position of the track info view
final class ScrollToEndRunnable3 implements Runnable {
	ScrollToEndRunnable3(Radio30891 radio30891, ScrollView scrollview) {
		radio = radio30891;
		scrollView = scrollview;
	}

	@Override
	public final void run() {
		// Scrolls to the saved trackInfoScrollY, not to the bottom; x is always 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio30891 radio;
	private final ScrollView scrollView;
}
