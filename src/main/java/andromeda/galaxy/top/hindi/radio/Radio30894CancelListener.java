/*
 * Clears radio.showingTrackInfo when the dialog this listener is attached to is cancelled, for
 * example with the back key.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30894CancelListener implements DialogInterface.OnCancelListener
{
	final Radio30894 radio;
	
	Radio30894CancelListener(Radio30894 r)
	{
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
