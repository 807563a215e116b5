/*
 * Any button click on the dialog clears the activity's showingTrackInfo flag, whichever button
 * index is passed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }

    final Radio30919 radio;

    ClickDismissListener(Radio30919 radio) {
        this.radio = radio;
    }
}
