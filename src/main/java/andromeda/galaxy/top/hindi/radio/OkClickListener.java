/*
 * Tied to one Radio30923 screen. The button index is ignored, so any dialog button this listener
 * is set on ends the track info state.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog's OK button is clicked.
 */
final class OkClickListener implements DialogInterface.OnClickListener {

    OkClickListener(Radio30923 owner) {
        radio = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio30923 radio;
}
