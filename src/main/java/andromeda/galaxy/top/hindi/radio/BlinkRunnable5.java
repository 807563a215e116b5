/*
 * Flips the visibility of the Radio30881 current-time view on each run. It shows the view if
 * timeHidden was set and hides it otherwise, then inverts timeHidden to match. Nothing happens
 * while the view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkRunnable5 implements Runnable
{
	final Radio30881 radio;
	
	BlinkRunnable5(Radio30881 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		boolean toggled = false;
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
			Radio30881 target = radio;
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
