package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Dialog listener to reset flag which indicates if a modal dialog is currently
 * shown.
 */
final class ResetFlagOnClick implements DialogInterface.OnClickListener
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;

	ResetFlagOnClick(final Radio30889 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Any button clears the flag; the which index is ignored.
		this.radio.showingTrackInfo = false;
	}
}
