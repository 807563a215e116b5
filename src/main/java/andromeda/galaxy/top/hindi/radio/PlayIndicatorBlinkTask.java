/*
 * Each run flips the elapsed-time view of Radio30876 between visible and invisible, so posting it
 * repeatedly makes the view blink.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class PlayIndicatorBlinkTask
	implements Runnable
{
	PlayIndicatorBlinkTask(Radio30876 radio)
	{
		this.radio = radio;
	}
	
	public final void run()
	{
		// With no view nothing happens, and isHidden is not flipped either.
		if (radio.elapsedTimeView != null)
		{
			if (radio.isHidden)
				radio.elapsedTimeView.setVisibility(View.VISIBLE);
			else
				radio.elapsedTimeView.setVisibility(View.INVISIBLE);
			radio.isHidden = !radio.isHidden;
		}
	}
	
	final Radio30876 radio;
}
