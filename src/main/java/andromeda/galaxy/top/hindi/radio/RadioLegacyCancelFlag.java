/*
 * Cancel listener for the Radio30920 track-info dialog: cancelling clears showingTrackInfo, so
 * track info no longer counts as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioLegacyCancelFlag implements DialogInterface.OnCancelListener {

    final Radio30920 radio;

    RadioLegacyCancelFlag(Radio30920 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
