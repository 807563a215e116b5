/*
 * Each run flips currentTimeView between visible and invisible, using radio.playRequested as the
 * toggle state, so running it repeatedly makes the time text blink; without the view nothing
 * happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.TextView;

final class Radio30894BlinkRunnable implements Runnable
{
	final Radio30894 radio;
	
	Radio30894BlinkRunnable(Radio30894 r)
	{
		radio = r;
	}

	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.playRequested)
			{
				radio.currentTimeView.setVisibility(TextView.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(TextView.INVISIBLE);
			}
			radio.playRequested = !radio.playRequested;
		}
	}
}
