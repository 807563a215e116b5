/*
 * Scrolls the given ScrollView vertically to Radio30918's trackInfoScrollY, read at run time; the
 * horizontal offset is always zero.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToPositionB implements Runnable
{
	final Radio30918 radio;
	final ScrollView scrollView;

	ScrollToPositionB(Radio30918 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
