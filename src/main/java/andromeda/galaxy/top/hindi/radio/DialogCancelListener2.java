/*
 * Clears the track-info showing flag of Radio30876 when its dialog is cancelled, for example with
 * the back key.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelListener2
	implements DialogInterface.OnCancelListener
{
	DialogCancelListener2(Radio30876 radio30876)
	{
		radio = radio30876;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		radio.showingTrackInfo = false;
	}

	final Radio30876 radio;
}
