/*
 * Runnable that removes the track info progress dialog and shows the unable_to_get_track_info
 * message as a long toast.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class Radio30894ErrorToast implements Runnable
{
	final Radio30894 radio;
	
	Radio30894ErrorToast(Radio30894 r)
	{
		radio = r;
	}

	@Override
	public final void run()
	{
		// 3: track info progress dialog
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
