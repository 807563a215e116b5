package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press, whatever the value of which, matching the cancel
 * listener.
 */
final class Radio30873DialogOkListener implements DialogInterface.OnClickListener {
    final Radio30873 radio;

    Radio30873DialogOkListener(Radio30873 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
