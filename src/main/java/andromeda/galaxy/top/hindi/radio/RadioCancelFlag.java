/*
 * Dialog cancel listener that clears Radio30921's showingTrackInfo flag, so a dismissed track-info
 * dialog no longer counts as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioCancelFlag implements DialogInterface.OnCancelListener {

    final Radio30921 radio;

    RadioCancelFlag(Radio30921 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
