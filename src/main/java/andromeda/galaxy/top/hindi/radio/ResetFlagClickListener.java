/*
 * Clears showingTrackInfo on the Radio30898 activity when any button of the dialog it is set on is
 * clicked.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Radio30898 radio;

    ResetFlagClickListener(Radio30898 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
