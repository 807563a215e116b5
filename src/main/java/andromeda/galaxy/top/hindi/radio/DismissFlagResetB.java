/*
 * Clears showingTrackInfo on Radio30918 when the attached dialog is cancelled, doing on cancel
 * what ClickFlagResetB does on click.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissFlagResetB implements DialogInterface.OnCancelListener
{
	final Radio30918 radio;

	DismissFlagResetB(Radio30918 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		this.radio.showingTrackInfo = false;
	}
}
