/*
 * Clears the track-info showing flag of Radio30876 when any button of its dialog is clicked; the
 * button index is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogClickListener
	implements DialogInterface.OnClickListener
{
	DialogClickListener(Radio30876 radio30876)
	{
		radio = radio30876;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		radio.showingTrackInfo = false;
	}

	final Radio30876 radio;
}
