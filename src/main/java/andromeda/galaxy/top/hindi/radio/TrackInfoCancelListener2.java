/*
 * Listens for the cancel of a Radio30923 screen's track info dialog and records that the dialog is
 * no longer up.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener2(Radio30923 owner) {
        radio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio30923 radio;
}
