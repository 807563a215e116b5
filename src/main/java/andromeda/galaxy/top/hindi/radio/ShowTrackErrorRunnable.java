/*
 * Closes the progress dialog (id 3) and shows a long toast saying that track info could not be
 * retrieved.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {

    final Radio30866 radio;

    ShowTrackErrorRunnable(Radio30866 radio) {
        this.radio = radio;
    }

    public final void run() {
        this.radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
