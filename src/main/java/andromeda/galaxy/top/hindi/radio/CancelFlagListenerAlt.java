/*
 * Resets the showingTrackInfo flag of a Radio30899 activity each time the dialog it is registered
 * on gets cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelFlagListenerAlt implements DialogInterface.OnCancelListener {
    final Radio30899 radio;

    CancelFlagListenerAlt(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
