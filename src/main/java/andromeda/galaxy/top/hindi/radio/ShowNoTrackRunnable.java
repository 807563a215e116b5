/*
 * Runnable for a Radio30923 screen. removeDialog drops the managed dialog, so a later
 * showDialog(3) builds it again, and the long toast then reports the failure.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

/**
 * Posted when dialog 3 opens with no item to look up: closes it and tells the user the track info
 * could not be fetched.
 */
final class ShowNoTrackRunnable implements Runnable {

    ShowNoTrackRunnable(Radio30923 owner) {
        radio = owner;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio30923 radio;
}
