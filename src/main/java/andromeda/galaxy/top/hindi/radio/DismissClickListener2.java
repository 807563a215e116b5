/*
 * Clears showingTrackInfo on Radio30881 when any dialog button is clicked, whatever the which
 * value.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener
{
	final Radio30881 radio;
	
	DismissClickListener2(Radio30881 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}

}
