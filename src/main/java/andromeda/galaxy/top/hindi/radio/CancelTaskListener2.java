/*
 * When the dialog is cancelled while a track-info lookup is pending, this cancels that task with
 * interruption, clears the task and its item, and removes dialog 3.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }

    final Radio30919 radio;

    CancelTaskListener2(Radio30919 radio) {
        this.radio = radio;
    }

}
