/*
 * Holds one Radio30865 screen and, each time it runs, reads its mTimeCurrentView and flips that
 * view between VISIBLE and INVISIBLE.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Run by the monitor timer while playback is paused: each run shows or hides the time view, so the
 * paused time blinks. INVISIBLE keeps the view's layout space.
 */
final class MonitorTimerCallback implements Runnable {

	final Radio30865 activity;

	MonitorTimerCallback(Radio30865 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final View view = activity.mTimeCurrentView;
		// Nothing happens while the screen has no time view.
		if (view != null) {
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
