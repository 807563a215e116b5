package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

/**
 * Runnable used to display toast indicating that track info could not be
 * loaded.
 */
final class TrackErrorToast implements Runnable
{
	/**
	 * Reference to main activity.
	 */
	final Radio30888 radio;

	/**
	 * Costructor.
	 * 
	 * @param radio Reference to main activity.
	 */
	TrackErrorToast(final Radio30888 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void run()
	{
		// removeDialog drops the cached dialog with id 3 rather than just hiding it, so a later
		// showDialog(3) builds it anew.
		this.radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
