/*
 * Clears showingTrackInfo on Radio30914 when any dialog button is clicked; the which argument is
 * ignored, so every button acts alike.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class LegacyOnClickDismissListener
    implements android.content.DialogInterface.OnClickListener
{
    final Radio30914 radio;

    LegacyOnClickDismissListener(Radio30914 radio)
    {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        radio.showingTrackInfo = false;
    }
}
