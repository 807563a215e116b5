/*
 * Any button click on the attached dialog clears Radio30900's showingTrackInfo flag, because which
 * is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// OnClickListener for dismiss button
final class DismissClickListener4 implements DialogInterface.OnClickListener 
{
    final Radio30900 radio;
    
    DismissClickListener4(Radio30900 radio) 
	{
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) 
	{
        radio.showingTrackInfo = false;
    }
}
