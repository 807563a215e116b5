package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Dialog listener to reset flag which indicates if a modal dialog is currently
 * shown.
 */
final class ResetFlagOnCancel implements DialogInterface.OnCancelListener
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;

	ResetFlagOnCancel(final Radio30889 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling clears the flag just as a button click does; otherwise it would stay true.
		this.radio.showingTrackInfo = false;
	}
}
