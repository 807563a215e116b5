/*
 * When the dialog is cancelled and trackInfoTask exists, cancels it with interruption, clears
 * trackInfoItem and removes dialog 3. If there is no task, nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30874CacheSearchCancelListener implements DialogInterface.OnCancelListener {
    final Radio30874 radio;

    Radio30874CacheSearchCancelListener(Radio30874 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
