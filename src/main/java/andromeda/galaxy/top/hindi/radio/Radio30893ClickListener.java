/*
 * Clears radio.showingTrackInfo whenever a button of the dialog it is attached to is clicked,
 * whatever the which argument.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30893ClickListener implements DialogInterface.OnClickListener
{
	final Radio30893 radio;
	
	Radio30893ClickListener(Radio30893 r)
	{
		radio = r;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
