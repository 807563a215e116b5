/*
 * On dialog cancel, cancels the running infoTask of a Radio30898 activity, clears its task and
 * item references and removes dialog 3.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener9 implements DialogInterface.OnCancelListener {
    final Radio30898 radio;

    CancelTaskListener9(Radio30898 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in flight, cancelling changes nothing.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
