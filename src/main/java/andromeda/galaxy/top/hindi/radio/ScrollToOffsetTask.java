/*
 * Scrolls the given view to x 0 and the radio's trackInfoScrollY, which the info callbacks reset
 * to 0 before showing dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToOffsetTask implements Runnable
{
	final Radio30870 radio;
	final ScrollView view;

	ScrollToOffsetTask(Radio30870 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run()
	{
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
