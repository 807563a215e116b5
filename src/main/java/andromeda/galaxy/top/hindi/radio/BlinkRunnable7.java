package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Runnable used to toggle the visibility of a blinking view.
 */
final class BlinkRunnable7 implements Runnable
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;
	
	BlinkRunnable7(final Radio30889 radio)
	{
		super();
		this.radio = radio;
	}
	
	@Override
	public void run()
	{
		if (this.radio.timeCurrentView != null)
		{
			// Applies the current flag, then inverts it, so each run toggles visibility. Does
			// nothing while timeCurrentView is null.
			if (this.radio.timeHidden)
			{
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.radio.timeHidden =
				(this.radio.timeHidden == false);
		}
	}
}
