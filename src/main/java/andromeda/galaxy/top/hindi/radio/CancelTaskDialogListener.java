/*
 * Cancelling the dialog cancels the running track-info task with true, clears trackInfoTask and
 * trackInfoItem, and removes dialog 3. When no task is set, nothing happens and dialog 3 is not
 * removed here.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskDialogListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio30913 radio;

    CancelTaskDialogListener(Radio30913 radio1)
    {
        radio = radio1;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
