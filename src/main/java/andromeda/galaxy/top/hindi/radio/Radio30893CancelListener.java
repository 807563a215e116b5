/*
 * Clears radio.showingTrackInfo when the dialog this listener is attached to is cancelled, for
 * example with the back key.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30893CancelListener implements DialogInterface.OnCancelListener
{
	final Radio30893 radio;
	
	Radio30893CancelListener(Radio30893 r)
	{
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
