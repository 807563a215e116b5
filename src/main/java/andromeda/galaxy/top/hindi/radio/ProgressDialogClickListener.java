/*
 * Clears showingTrackInfo on any button click, whatever the which argument, just as the cancel
 * listener does.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class ProgressDialogClickListener implements DialogInterface.OnClickListener
{
	final Radio30870 radio;

	ProgressDialogClickListener(Radio30870 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.radio.showingTrackInfo = false;
	}
}
