/*
 * Clears showingTrackInfo when the dialog is cancelled, so the track info no longer counts as
 * showing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class ProgressDialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Radio30870 radio;

	ProgressDialogCancelListener2(Radio30870 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		this.radio.showingTrackInfo = false;
	}
}
