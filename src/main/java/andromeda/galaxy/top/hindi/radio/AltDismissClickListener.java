/*
 * Any button click on the dialog clears Radio30901's showingTrackInfo flag, because the which
 * argument is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// OnClickListener for dismiss button
final class AltDismissClickListener implements DialogInterface.OnClickListener 
{
    final Radio30901 radio;
    
    AltDismissClickListener(Radio30901 radio) 
	{
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) 
	{
        radio.showingTrackInfo = false;
    }
}
