/*
 * Blinks the elapsed-time view using the shared forceRefresh flag on the screen. The runnable does
 * not repost itself, so the view only alternates while something keeps running it.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Flips currentTimeView between visible and invisible on each run, using forceRefresh as the
 * phase; does nothing without the view.
 */
final class Radio30909IndicatorBlinkRunnable implements Runnable
{
	final Radio30909 radio;
	
	Radio30909IndicatorBlinkRunnable(final Radio30909 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.forceRefresh)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			// The flag flips after the visibility is set, so a true flag shows the view on this
			// run and hides it on the next.
			radio.forceRefresh = !radio.forceRefresh;
		}
	}
}
