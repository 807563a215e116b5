package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, which is the same effect the OK listener
 * has on a button press.
 */
final class Radio30873DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio30873 radio;

    Radio30873DialogCancelListener(Radio30873 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
