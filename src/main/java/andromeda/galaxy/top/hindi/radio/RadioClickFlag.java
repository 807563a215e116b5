/*
 * Dialog button listener that clears showingTrackInfo on every press, whichever button it was,
 * since the which argument is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioClickFlag implements DialogInterface.OnClickListener {

    final Radio30921 radio;

    RadioClickFlag(Radio30921 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
