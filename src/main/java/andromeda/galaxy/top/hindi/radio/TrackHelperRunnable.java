/*
 * Blinks the current-time label of a Radio30908 screen: each run toggles currentTimeView's
 * visibility and records the new phase in radio.timeHidden. It never reposts itself.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Flips currentTimeView between visible and invisible on each run, using expandRequested as the
 * phase; does nothing without the view.
 */
final class TrackHelperRunnable implements Runnable
{
	final Radio30908 radio;
	
	TrackHelperRunnable(final Radio30908 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.timeHidden)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			// Changes only when the view exists, so the phase stays in step with it.
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
