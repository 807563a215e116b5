/*
 * Any dialog button click clears showingTrackInfo; which is not read, so all buttons act the same.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogClickFlagListener30886 implements DialogInterface.OnClickListener {

    private final Radio30886 radio;

    DialogClickFlagListener30886(Radio30886 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
