/*
 * On dialog cancel, stops a running track info task (interruption allowed), forgets the item and
 * the task, and removes dialog 3. With no task it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener30885 implements DialogInterface.OnCancelListener {

    private final Radio30885 radio;

    CancelTaskOnCancelListener30885(Radio30885 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
