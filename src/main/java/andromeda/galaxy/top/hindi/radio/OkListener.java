/*
 * Each instance is tied to one Radio30875 screen and only writes that screen's showingTrackInfo
 * flag; it does nothing with the dialog it is passed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Closes the track info dialog of Radio30875 by its button.
final class OkListener implements DialogInterface.OnClickListener {
    final Radio30875 radio;

    OkListener(Radio30875 radio) {
        this.radio = radio;
    }

    // Any button ends the track info state; the button index is ignored.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
