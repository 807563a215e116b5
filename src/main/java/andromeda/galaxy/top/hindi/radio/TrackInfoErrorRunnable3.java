/*
 * Removes dialog 3 and shows a long toast that track info could not be fetched; trackInfoTask and
 * trackInfoItem stay as they were.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{
	final Radio30881 radio;
	
	TrackInfoErrorRunnable3(Radio30881 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
