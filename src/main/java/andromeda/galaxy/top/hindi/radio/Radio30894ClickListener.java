/*
 * Clears radio.showingTrackInfo whenever a button of the dialog it is attached to is clicked,
 * whatever the which argument.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30894ClickListener implements DialogInterface.OnClickListener
{
	final Radio30894 radio;
	
	Radio30894ClickListener(Radio30894 r)
	{
		radio = r;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
