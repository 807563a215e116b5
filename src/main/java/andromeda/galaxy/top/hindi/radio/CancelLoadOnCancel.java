package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Dialog listener to cancel the loading of track information.
 */
final class CancelLoadOnCancel implements DialogInterface.OnCancelListener
{
	/**
	 * Reference to main activity.
	 */
	final Radio30888 radio;

	CancelLoadOnCancel(final Radio30888 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Nothing happens when no load is running. cancel(true) may interrupt the worker before
		// the reference is cleared.
		if (this.radio.trackInfoTask != null)
		{
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
