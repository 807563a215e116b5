/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; the task fields
 * are left unchanged.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable30885 implements Runnable {

    private final Radio30885 radio;

    UnableToGetTrackInfoRunnable30885(Radio30885 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
