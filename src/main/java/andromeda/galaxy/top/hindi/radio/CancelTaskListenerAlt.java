/*
 * On dialog cancel, cancels the Radio30899 trackInfoTask, calls clearTrackInfoTask and
 * clearTrackInfoItem, and removes dialog 3.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
    final Radio30899 radio;

    CancelTaskListenerAlt(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no track-info task is running, the cancel leaves everything as it is.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio30899.clearTrackInfoTask(radio);
            Radio30899.clearTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }
}
