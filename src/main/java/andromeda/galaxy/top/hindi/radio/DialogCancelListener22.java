/*
 * Clears the track-info showing flag of Radio30877 when its dialog is cancelled, for example with
 * the back key.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelListener22
	implements DialogInterface.OnCancelListener
{
	DialogCancelListener22(Radio30877 radio30877)
	{
		radio = radio30877;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		radio.showingTrackInfo = false;
	}

	final Radio30877 radio;
}
