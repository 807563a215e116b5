/*
 * Resets the Radio30899 showingTrackInfo flag when any dialog button is clicked; which button was
 * clicked is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class ResetFlagClickListenerAlt implements DialogInterface.OnClickListener {
    final Radio30899 radio;

    ResetFlagClickListenerAlt(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
