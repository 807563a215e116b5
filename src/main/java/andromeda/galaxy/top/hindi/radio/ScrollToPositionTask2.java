/*
 * Scrolls the given view to x 0 and to the offset Radio30876 holds in trackInfoScrollY, reading
 * that value when run rather than when created.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToPositionTask2
	implements Runnable
{
	ScrollToPositionTask2(Radio30876 radio30876, ScrollView scrollview)
	{
		radio = radio30876;
		scrollView = scrollview;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	final Radio30876 radio;
	final ScrollView scrollView;
}
