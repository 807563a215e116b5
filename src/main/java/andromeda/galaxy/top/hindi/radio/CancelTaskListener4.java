/*
 * Cancels a running track-info lookup when its dialog is cancelled. The task is cancelled with
 * interruption allowed, its item and task references are dropped and dialog 3 is removed. Nothing
 * happens when no task is pending.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {

    final Radio30866 radio;

    CancelTaskListener4(Radio30866 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.trackInfoItem = null;
            this.radio.infoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
