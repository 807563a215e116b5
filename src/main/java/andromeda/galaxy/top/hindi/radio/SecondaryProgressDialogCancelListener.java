/*
 * Clears showingTrackInfo on Radio30871 when the dialog is cancelled, so the track info no longer
 * counts as showing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class SecondaryProgressDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio30871 radio;

	SecondaryProgressDialogCancelListener(Radio30871 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		this.radio.showingTrackInfo = false;
	}
}
