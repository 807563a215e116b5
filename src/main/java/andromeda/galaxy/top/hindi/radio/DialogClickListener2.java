/*
 * Clears the track-info showing flag of Radio30877 when any button of its dialog is clicked; the
 * button index is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogClickListener2
	implements DialogInterface.OnClickListener
{
	DialogClickListener2(Radio30877 radio30877)
	{
		radio = radio30877;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		radio.showingTrackInfo = false;
	}

	final Radio30877 radio;
}
