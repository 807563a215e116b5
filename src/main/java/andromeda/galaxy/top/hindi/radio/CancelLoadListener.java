/*
 * When the loading dialog is cancelled, cancels the pending background task with interruption,
 * clears the screen's task and track-info item references, and removes dialog 3. It does nothing
 * while no background task is set.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelLoadListener
    implements DialogInterface.OnCancelListener
{

    CancelLoadListener(Radio30887 radio30887)
    {
        radio = radio30887;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.backgroundTask != null)
        {
            radio.backgroundTask.cancel(true);
            Radio30887.clearTrackInfoItem(radio);
            Radio30887.clearBackgroundTask(radio);
            radio.removeDialog(3);
        }
    }

    private final Radio30887 radio;
}
