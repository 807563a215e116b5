/*
 * On dialog cancel, stops the current load task (interruption allowed), clears trackInfoItem and
 * the task, and removes dialog 3. With no task nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener30886 implements DialogInterface.OnCancelListener {

    private final Radio30886 radio;

    CancelTaskOnCancelListener30886(Radio30886 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.currentLoadTask != null) {
            radio.currentLoadTask.cancel(true);
            radio.trackInfoItem = null;
            radio.currentLoadTask = null;
            radio.removeDialog(3);
        }
    }
}
