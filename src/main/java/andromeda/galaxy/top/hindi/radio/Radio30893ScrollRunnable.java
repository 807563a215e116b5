/*
 * Scrolls the given ScrollView to the vertical offset stored in radio.trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class Radio30893ScrollRunnable implements Runnable
{
	final Radio30893 radio;
	final ScrollView scrollView;
	
	Radio30893ScrollRunnable(Radio30893 r, ScrollView s)
	{
		radio = r;
		scrollView = s;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
