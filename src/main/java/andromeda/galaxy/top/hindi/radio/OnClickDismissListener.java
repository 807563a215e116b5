/*
 * Clears showingTrackInfo on Radio30913 for a click on any dialog button; which is not consulted.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class OnClickDismissListener
    implements android.content.DialogInterface.OnClickListener
{
    final Radio30913 radio;

    OnClickDismissListener(Radio30913 radio)
    {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        radio.showingTrackInfo = false;
    }
}
