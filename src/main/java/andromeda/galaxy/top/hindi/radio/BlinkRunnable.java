/*
 * Each run flips the current time label between visible and invisible, with timeHidden recording
 * the state it was just set to; while the label view is null, a run does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkRunnable implements Runnable
{
	final Radio30918 radio;

	BlinkRunnable(Radio30918 radio)
	{
		this.radio = radio;
	}

	/** Toggles the visibility of the time label. */
	@Override
	public final void run()
	{
		if (this.radio.currentTimeView != null)
		{
			if (this.radio.timeHidden)
			{
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.radio.timeHidden = (!this.radio.timeHidden);
		}
	}
}
