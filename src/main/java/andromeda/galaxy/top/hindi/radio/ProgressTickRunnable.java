/*
 * Makes the time view of one Radio30905 screen blink when run repeatedly. The phase lives in the
 * screen's own flag, so every copy of this runnable shares it.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Flips timeCurrentView between visible and invisible on each run, using hasPendingUpdate as the
 * phase; does nothing without the view.
 */
final class ProgressTickRunnable implements Runnable
{
	final Radio30905 radio;
	
	ProgressTickRunnable(final Radio30905 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			// true shows the view and false hides it. The flag is then flipped, so a run with true
			// is followed by a run that hides.
			if (radio.hasPendingUpdate)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			radio.hasPendingUpdate = !radio.hasPendingUpdate;
		}
	}
}
