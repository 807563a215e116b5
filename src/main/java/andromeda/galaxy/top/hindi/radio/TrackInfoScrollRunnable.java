/*
 * Scrolls the given view to the saved trackInfoScrollY, keeping x at 0. The value is read when the
 * runnable runs, not when it is constructed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
	
	final Radio30869 radio;
	final ScrollView view;
	
	TrackInfoScrollRunnable(Radio30869 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
