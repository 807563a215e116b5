/*
 * Tied to one Radio30906 screen. removeDialog discards the managed dialog instead of only hiding
 * it, so the next showDialog builds it again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
final class NoTrackRunnable implements Runnable
{
	final Radio30906 radio;
	
	NoTrackRunnable(final Radio30906 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		
		final Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
