/*
 * Holds the Radio30904 screen and, when the attached dialog is cancelled by back or an outside
 * touch, marks its track info as no longer showing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Cancelling the dialog this is attached to clears showingTrackInfo.
 */
final class Radio30904TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30904 radio;
	
	Radio30904TrackInfoCancelListener(final Radio30904 radio)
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
