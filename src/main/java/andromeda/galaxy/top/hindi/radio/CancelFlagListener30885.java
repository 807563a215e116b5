/*
 * Cancelling the dialog clears showingTrackInfo, so the track info is no longer marked as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelFlagListener30885 implements DialogInterface.OnCancelListener {

    private final Radio30885 radio;

    CancelFlagListener30885(Radio30885 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
