/*
 * Button listener that sets Radio30920's showingTrackInfo to false for any button, ignoring which
 * one was pressed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioLegacyClickFlag implements DialogInterface.OnClickListener {

    final Radio30920 radio;

    RadioLegacyClickFlag(Radio30920 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
