/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; infoTask and
 * trackInfoItem are left as they are.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class SecondaryTrackInfoErrorToast implements Runnable
{
	final Radio30871 radio;

	SecondaryTrackInfoErrorToast(Radio30871 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
