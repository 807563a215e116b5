/*
 * Scrolls the given view to x 0 and to the offset Radio30877 holds in trackInfoScrollY, reading
 * that value when run rather than when created.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToPositionTask22
	implements Runnable
{
	ScrollToPositionTask22(Radio30877 radio30877, ScrollView scrollview)
	{
		radio = radio30877;
		scrollView = scrollview;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	final Radio30877 radio;
	final ScrollView scrollView;
}
