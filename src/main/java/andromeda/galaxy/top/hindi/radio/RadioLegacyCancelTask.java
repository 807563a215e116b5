/*
 * On dialog cancel, interrupts a running trackTask, nulls it and the pending trackInfoItem, and
 * removes dialog 3; nothing happens when no task is running.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioLegacyCancelTask implements DialogInterface.OnCancelListener {

    final Radio30920 radio;

    RadioLegacyCancelTask(Radio30920 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackTask != null) {
            this.radio.trackTask.cancel(true);
            this.radio.trackTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
