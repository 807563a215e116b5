/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo on Radio30866 so the
 * info view no longer counts as showing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Radio30866 radio;

    DialogCancelListener(Radio30866 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
