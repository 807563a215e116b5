/*
 * Resets only showingTrackInfo of Radio30875 when its dialog is dismissed by back or an outside
 * touch rather than the button.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Closes the track info dialog of Radio30875 by a cancel, just as its button does.
final class CancelListener implements DialogInterface.OnCancelListener {
    final Radio30875 radio;

    CancelListener(Radio30875 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
