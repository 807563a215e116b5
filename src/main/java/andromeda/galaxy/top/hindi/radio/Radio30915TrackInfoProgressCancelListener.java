/*
 * Cancel handler for a Radio30915 progress dialog. When the user backs out while a track info
 * lookup runs, it stops that task and clears the lookup state.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30915TrackInfoProgressCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio30915 radio;

    Radio30915TrackInfoProgressCancelListener(Radio30915 radio1)
    {
        radio = radio1;
    }

    /**
     * With no task this does nothing, and dialog 3 is removed only in that branch. cancel(true)
     * allows the running thread to be interrupted.
     */
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackTask != null)
        {
            radio.trackTask.cancel(true);
            // The task and the item it was looking up are cleared together, so the activity keeps
            // no half-finished lookup.
            radio.trackTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
