/*
 * Runnable tied to one Radio30865 screen and one ScrollView. It reads mTrackInfoScrollY at run
 * time, not when it is created, so the latest saved offset applies.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of the track info dialog; the horizontal one is always 0.
 */
final class ScrollToEndRunnable implements Runnable {

	final Radio30865 activity;
	final ScrollView scrollView;

	ScrollToEndRunnable(Radio30865 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.mTrackInfoScrollY);
	}
}
