package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press, whatever the value of which, matching the cancel
 * listener.
 */
final class Radio30874DialogOkListener implements DialogInterface.OnClickListener {
    final Radio30874 radio;

    Radio30874DialogOkListener(Radio30874 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
