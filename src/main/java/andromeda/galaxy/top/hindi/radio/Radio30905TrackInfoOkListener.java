/*
 * Holds the Radio30905 screen and resets its track info flag when any button of the attached
 * dialog is clicked.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Any button press clears showingTrackInfo; which button it was is ignored.
 */
final class Radio30905TrackInfoOkListener implements DialogInterface.OnClickListener
{
	final Radio30905 radio;
	
	Radio30905TrackInfoOkListener(final Radio30905 radio)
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
