/*
 * Clears Radio30911's showingTrackInfo flag when any button of the attached dialog is pressed,
 * whatever its which value.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioDialogClickListener implements DialogInterface.OnClickListener
{
	final Radio30911 radio;
	
	RadioDialogClickListener(final Radio30911 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
