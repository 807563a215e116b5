/*
 * Handles the failure path of a track info request on the Radio30905 screen.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
final class Radio30905NoItemRunnable implements Runnable
{
	final Radio30905 radio;
	
	Radio30905NoItemRunnable(final Radio30905 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		// removeDialog drops the dialog instead of only hiding it, so the next showDialog(3)
		// builds it again.
		radio.removeDialog(3);
		
		final Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
