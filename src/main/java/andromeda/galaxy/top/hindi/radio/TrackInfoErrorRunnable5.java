/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using
 * Radio30898 as the context.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {
    final Radio30898 radio;

    TrackInfoErrorRunnable5(Radio30898 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
