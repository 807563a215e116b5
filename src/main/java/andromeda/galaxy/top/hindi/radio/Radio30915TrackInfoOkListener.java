/*
 * Click handler for the dialogs of one Radio30915 screen; it closes nothing itself and only
 * records that the track info is no longer showing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30915TrackInfoOkListener
    implements android.content.DialogInterface.OnClickListener
{
    final Radio30915 radio;

    Radio30915TrackInfoOkListener(Radio30915 radio1)
    {
        radio = radio1;
    }

    /**
     * Any button clears the flag; the button index is not checked.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
