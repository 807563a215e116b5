/*
 * Clears showingTrackInfo on Radio30866 whenever a button of its dialog is clicked; which button
 * is not checked.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final Radio30866 radio;

    DialogOkListener(Radio30866 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.radio.showingTrackInfo = false;
    }
}
