package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, which is the same effect the OK listener
 * has on a button press.
 */
final class Radio30874DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio30874 radio;

    Radio30874DialogCancelListener(Radio30874 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
