/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; ringtoneTask and
 * trackInfoItem are left unchanged.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class ShowTrackInfoError implements Runnable
{
	final Radio30917 radio;

	ShowTrackInfoError(Radio30917 radio)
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
