/*
 * Blinks the current-time label of a Radio30906 screen: each run toggles currentTimeView's
 * visibility and keeps the new phase in radio.timeHidden. It never reposts itself, so whoever
 * posts it sets the blink rate.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Flips currentTimeView between visible and invisible on each run, using started as the
 * phase; does nothing without the view.
 */
final class TimeBlinkRunnable implements Runnable
{
	final Radio30906 radio;
	
	TimeBlinkRunnable(final Radio30906 radio)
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
			
			// Toggled only after the view has changed, so timeHidden keeps matching what the view
			// shows.
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
