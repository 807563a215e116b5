/*
 * Holds a Radio30904 and a ScrollView so that, when run, the view scrolls to the vertical offset
 * the radio holds at that moment.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

/**
 * Scrolls to trackInfoScrollY, read when run, not when constructed; horizontal offset is always 0.
 */
final class Radio30904ScrollToEndRunnable implements Runnable
{
	/**
	 * Held only so its trackInfoScrollY can be read later.
	 */
	final Radio30904 radio;
	
	final ScrollView scrollView;
	
	Radio30904ScrollToEndRunnable(final Radio30904 radio, final ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
