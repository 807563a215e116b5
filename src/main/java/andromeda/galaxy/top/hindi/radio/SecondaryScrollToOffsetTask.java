/*
 * Scrolls the given view to x 0 and Radio30871's trackInfoScrollY, which the info callbacks reset
 * to 0 before showing dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class SecondaryScrollToOffsetTask implements Runnable
{
	final Radio30871 radio;
	final ScrollView view;

	SecondaryScrollToOffsetTask(Radio30871 radio, ScrollView view)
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
