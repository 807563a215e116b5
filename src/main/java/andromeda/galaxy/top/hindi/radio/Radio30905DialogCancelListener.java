/*
 * Holds the Radio30905 screen and, when the attached dialog is cancelled, marks its track info as
 * no longer showing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Cancelling the dialog this is attached to clears showingTrackInfo.
 */
final class Radio30905DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30905 radio;
	
	Radio30905DialogCancelListener(final Radio30905 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Only the flag is changed here, because cancelling already dismisses the dialog.
		radio.showingTrackInfo = false;
	}
}
