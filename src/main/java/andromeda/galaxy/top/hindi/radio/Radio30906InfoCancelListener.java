/*
 * Holds the Radio30906 screen and, when the attached dialog is cancelled, marks its track info as
 * no longer showing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Cancelling the dialog this is attached to clears showingTrackInfo.
 */
final class Radio30906InfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30906 radio;
	
	Radio30906InfoCancelListener(final Radio30906 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Only the flag changes here, because cancelling already dismisses the dialog.
		radio.showingTrackInfo = false;
	}
}
