/*
 * When a dialog is cancelled, interrupts any running sound task, clears the task and the pending
 * track-info item, and removes dialog 3; with no task it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioCancelTask implements DialogInterface.OnCancelListener {

    final Radio30921 radio;

    RadioCancelTask(Radio30921 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.soundTask != null) {
            this.radio.soundTask.cancel(true);
            Radio30921.clearSoundTask(this.radio);
            Radio30921.clearTrackInfoItem(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
