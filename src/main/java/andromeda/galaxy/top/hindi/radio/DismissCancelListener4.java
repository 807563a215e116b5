/*
 * When the dialog it is attached to is cancelled, Radio30900's showingTrackInfo flag is cleared so
 * the activity no longer treats track info as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// OnCancelListener for track info dialog
final class DismissCancelListener4 implements DialogInterface.OnCancelListener 
{
    final Radio30900 radio;
	
    DismissCancelListener4(Radio30900 radio) 
	{
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) 
	{
        radio.showingTrackInfo = false;
    }
}
