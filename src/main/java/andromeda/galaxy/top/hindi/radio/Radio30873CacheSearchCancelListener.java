/*
 * When the dialog is cancelled and ringtoneTask exists, cancels it with interruption, clears
 * trackInfoItem and removes dialog 3. If there is no task, nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class Radio30873CacheSearchCancelListener implements DialogInterface.OnCancelListener {
    final Radio30873 radio;

    Radio30873CacheSearchCancelListener(Radio30873 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.ringtoneTask != null) {
            radio.ringtoneTask.cancel(true);
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
