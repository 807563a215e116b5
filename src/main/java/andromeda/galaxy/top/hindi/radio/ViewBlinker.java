package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, with timeHidden as the toggle.
 * With no view, nothing changes.
 */
final class ViewBlinker implements Runnable
{
	final Radio30871 radio;

	ViewBlinker(Radio30871 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (this.radio.currentTimeView != null)
		{
			if (this.radio.timeHidden)
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			this.radio.timeHidden = !this.radio.timeHidden;
		}
	}
}
