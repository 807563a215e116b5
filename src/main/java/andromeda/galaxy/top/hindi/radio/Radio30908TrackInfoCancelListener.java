/*
 * Holds the Radio30908 screen and, when the attached dialog is cancelled, marks its track info as
 * no longer showing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Cancelling the dialog this is attached to clears showingTrackInfo.
 */
final class Radio30908TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30908 radio;
	
	Radio30908TrackInfoCancelListener(final Radio30908 radio)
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
