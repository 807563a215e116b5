/*
 * Clears showingTrackInfo on the Radio30895 activity when the attached dialog is cancelled,
 * undoing the flag set before dialog 2 is shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {

    final Radio30895 activity;

    DialogCancelListener6(Radio30895 radio) {
        this.activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
