/*
 * Clears showingTrackInfo on any dialog button click; the which argument is ignored, so every
 * button has the same effect.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogClickFlagListener30885 implements DialogInterface.OnClickListener {

    private final Radio30885 radio;

    DialogClickFlagListener30885(Radio30885 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
