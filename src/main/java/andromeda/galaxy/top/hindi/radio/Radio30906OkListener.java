/*
 * Holds the Radio30906 screen and resets its track info flag on a click of any button of the
 * attached dialog.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Any button press clears showingTrackInfo; which button it was is ignored.
 */
final class Radio30906OkListener implements DialogInterface.OnClickListener
{
	final Radio30906 radio;
	
	Radio30906OkListener(final Radio30906 radio)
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
