package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

// Restores the scroll position of the track info view
final class ScrollToPositionTask3 implements Runnable {
    ScrollToPositionTask3(Radio30890 radio30890, ScrollView scrollview) {
		radio = radio30890;
		scrollView = scrollview;
	}

	@Override
	public final void run() {
		// Only the vertical offset is restored; x is always reset to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio30890 radio;
	private final ScrollView scrollView;
}
