/*
 * When the dialog it is attached to is cancelled, Radio30901's showingTrackInfo flag is cleared so
 * the activity stops treating track info as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// OnCancelListener for track info dialog
final class AltDismissCancelListener implements DialogInterface.OnCancelListener 
{
    final Radio30901 radio;
    
    AltDismissCancelListener(Radio30901 radio) 
	{
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) 
	{
        radio.showingTrackInfo = false;
    }
}
