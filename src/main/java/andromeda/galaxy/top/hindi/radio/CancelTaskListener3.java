/*
 * When the progress dialog is cancelled, cancels the owner's pending track info task, clears the
 * task and item fields, and removes the dialog. It does nothing when no task is pending.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

        CancelTaskListener3(Radio30922 owner) {
            radio = owner;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            if (radio.setTask != null) {
                radio.setTask.cancel(true);
                radio.trackInfoItem = null;
                radio.setTask = null;
                radio.removeDialog(Radio30922.DIALOG_PROGRESS);
            }
        }

        final Radio30922 radio;
    }
