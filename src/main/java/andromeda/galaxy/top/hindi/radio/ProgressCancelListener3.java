/*
 * Handles cancelling of one Radio30923 screen's progress dialog. Unlike the Radio30872 listener,
 * it leaves the scroll offset as it is.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * On cancel, stops the running track info lookup, drops its item and tears down dialog 3. With no
 * lookup running, it does nothing.
 */
final class ProgressCancelListener3 implements DialogInterface.OnCancelListener {

    ProgressCancelListener3(Radio30923 owner) {
        radio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.currentTask != null) {
            // true lets the lookup thread be interrupted, and clearing the field afterwards marks
            // that no lookup is running.
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.trackInfoItem = null;
            // Removed rather than dismissed, so showDialog(3) recreates it next time.
            radio.removeDialog(3);
        }
    }

    final Radio30923 radio;
}
