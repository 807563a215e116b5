/*
 * Flips the visibility of the Radio30882 time view on each run. It shows the view if timeHidden
 * was set and hides it otherwise, then inverts timeHidden to match. Nothing happens while
 * timeCurrentView is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable
{
	final Radio30882 radio;
	
	BlinkRunnableAlt2(Radio30882 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		boolean toggled = false;
		if (radio.timeCurrentView != null)
		{
			if (radio.timeHidden)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			Radio30882 target = radio;
			if (radio.timeHidden)
			{
				toggled = false;
			}
			else
			{
				toggled = true;
			}
			target.timeHidden = toggled;
		}
	}

}
