/*
 * Each run flips the current-time view of Radio30877 between visible and invisible, so posting it
 * repeatedly makes the view blink.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class PlayIndicatorBlinkTask2
	implements Runnable
{
	PlayIndicatorBlinkTask2(Radio30877 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		// With no view nothing happens, and isHidden is not flipped either.
		if (radio.currentTimeView != null)
		{
			if (radio.isHidden)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.isHidden = !radio.isHidden;
		}
	}

	final Radio30877 radio;
}
