/*
 * A cancel listener that holds the Radio30915 screen. Its one callback resets showingTrackInfo,
 * the shared flag that Radio30915TrackInfoCallback sets before showing dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30915TrackInfoCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio30915 radio;

    Radio30915TrackInfoCancelListener(Radio30915 radio1)
    {
        radio = radio1;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, just as a button click does.
     */
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
