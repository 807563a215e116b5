/*
 * Handles the dialog's cancel event, such as the back key, rather than plain dismissal, by
 * clearing the activity's showingTrackInfo flag.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }

    final Radio30919 radio;

    DismissListener(Radio30919 radio) {
        this.radio = radio;
    }

}
