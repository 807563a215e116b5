/*
 * Clears showingTrackInfo on Radio30871 on any button click, whatever the which argument, just as
 * cancelling does.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class SecondaryProgressDialogClickListener implements DialogInterface.OnClickListener
{
	final Radio30871 radio;

	SecondaryProgressDialogClickListener(Radio30871 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.radio.showingTrackInfo = false;
	}
}
