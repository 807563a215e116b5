/*
 * Clears showingTrackInfo on Radio30881 when the dialog is cancelled, matching what
 * DismissClickListener2 does on a click.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener
{
	final Radio30881 radio;
	
	DismissCancelListener2(Radio30881 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

}
