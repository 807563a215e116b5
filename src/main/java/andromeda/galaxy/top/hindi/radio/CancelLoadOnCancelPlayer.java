package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Dialog listener to cancel the loading of track information.
 */
final class CancelLoadOnCancelPlayer implements DialogInterface.OnCancelListener
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;

	CancelLoadOnCancelPlayer(final Radio30889 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Nothing happens when no load is running. cancel(true) may interrupt the worker before
		// the reference is cleared.
		if (this.radio.infoTask != null)
		{
			this.radio.infoTask.cancel(true);
			this.radio.infoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
