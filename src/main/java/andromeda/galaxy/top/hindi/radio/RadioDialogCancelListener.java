/*
 * Clears Radio30911's showingTrackInfo flag when the attached dialog is cancelled, such as by back
 * or an outside touch.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30911 radio;
	
	RadioDialogCancelListener(final Radio30911 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
