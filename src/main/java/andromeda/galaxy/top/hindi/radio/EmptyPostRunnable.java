/*
 * Removes dialog 3 of Radio30875, so it is rebuilt when next shown, then shows a long
 * unable-to-get-track-info toast.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

// Reports that no track info could be had when Radio30875 has no item to ask about.
final class EmptyPostRunnable implements Runnable {
    final Radio30875 radio;

    EmptyPostRunnable(Radio30875 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
