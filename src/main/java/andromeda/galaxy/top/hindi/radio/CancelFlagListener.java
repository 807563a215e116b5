/*
 * Clears showingTrackInfo on the Radio30898 activity whenever the dialog it is attached to is
 * cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    final Radio30898 radio;

    CancelFlagListener(Radio30898 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
