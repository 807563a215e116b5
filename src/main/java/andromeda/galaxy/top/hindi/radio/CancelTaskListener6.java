/*
 * When the dialog is cancelled while radio.currentTask is set, calls cancel(true) on it, clears
 * the task and infoItem, and removes dialog 3; with no task nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener6
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener6(Radio30878 radio30878)
    {
        radio = radio30878;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.currentTask != null)
        {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.infoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio30878 radio;
}
