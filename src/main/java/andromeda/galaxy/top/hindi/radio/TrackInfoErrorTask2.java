/*
 * Closes loading dialog 3 of Radio30877 and shows a long toast that track info could not be
 * fetched. It must run on the UI thread, since it touches a dialog and a toast.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorTask2
	implements Runnable
{
	TrackInfoErrorTask2(Radio30877 radio30877)
	{
		radio = radio30877;
	}

	public final void run()
	{
		radio.removeDialog(3);
		Toast makeText = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		makeText.show();
	}

	final Radio30877 radio;
}
