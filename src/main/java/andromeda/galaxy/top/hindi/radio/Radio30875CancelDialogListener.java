/*
 * Runs on cancel of the progress dialog shown while track info is read. It tears down the pending
 * read in a fixed order: the task first, then its references, then the dialog.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Cancelling the "getting track info" dialog stops the retrieval and forgets its item.
final class Radio30875CancelDialogListener implements DialogInterface.OnCancelListener {
    final Radio30875 radio;

    Radio30875CancelDialogListener(Radio30875 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a running retrieval there is nothing to undo.
        if(radio.infoTask != null) {
            // cancel(true) also interrupts the task's worker if it is running, and the task and
            // its item are forgotten right after.
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.infoItem = null;
            // removeDialog discards the managed dialog, so the next showDialog(3) builds a new
            // one.
            radio.removeDialog(3);
        }
    }
}
