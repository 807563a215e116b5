package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Dialog listener to reset flag which indicates if a modal dialog is currently
 * shown.
 */
final class ResetPlayingOnClick implements DialogInterface.OnClickListener
{
	/**
	 * Reference to main activity.
	 */
	final Radio30888 radio;

	ResetPlayingOnClick(final Radio30888 radio)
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
