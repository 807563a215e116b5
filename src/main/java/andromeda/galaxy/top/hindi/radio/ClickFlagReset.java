/*
 * Any button click on the attached dialog clears showingTrackInfo on Radio30917, so the track info
 * is no longer treated as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class ClickFlagReset implements DialogInterface.OnClickListener
{
	final Radio30917 radio;

	ClickFlagReset(Radio30917 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		this.radio.showingTrackInfo = false;
	}
}
