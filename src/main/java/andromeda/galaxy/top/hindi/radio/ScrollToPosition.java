/*
 * Scrolls the given ScrollView to trackInfoScrollY with the x offset at zero, reading the field
 * when the runnable runs, not when it is built.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable
{
	final Radio30917 radio;
	final ScrollView scrollView;

	ScrollToPosition(Radio30917 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	/** Restores the saved vertical scroll position. */
	@Override
	public final void run()
	{
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
