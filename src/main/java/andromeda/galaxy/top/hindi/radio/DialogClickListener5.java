/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; which is ignored, so
 * every button acts the same.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {

    final Radio30895 activity;

    DialogClickListener5(Radio30895 radio) {
        this.activity = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
