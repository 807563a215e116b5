/*
 * Holds the Radio30904 screen and resets its track info flag when any button of the attached
 * dialog is clicked.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Any button press clears showingTrackInfo; which button it was is ignored.
 */
final class Radio30904TrackInfoOkListener implements DialogInterface.OnClickListener
{
	final Radio30904 radio;
	
	Radio30904TrackInfoOkListener(final Radio30904 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The flag is cleared here, while the default button handling dismisses the dialog.
		radio.showingTrackInfo = false;
	}
}
