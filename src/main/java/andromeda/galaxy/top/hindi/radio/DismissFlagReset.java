/*
 * Clears showingTrackInfo on Radio30917 when the attached dialog is cancelled, doing on cancel
 * what ClickFlagReset does on click.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissFlagReset implements DialogInterface.OnCancelListener
{
	final Radio30917 radio;

	DismissFlagReset(Radio30917 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		this.radio.showingTrackInfo = false;
	}
}
