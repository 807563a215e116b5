package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset; x is always set to 0.
 */
final class Radio30894ScrollRunnable implements Runnable
{
	final Radio30894 radio;
	final ScrollView scrollView;
	
	Radio30894ScrollRunnable(Radio30894 r, ScrollView s)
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
