package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class Radio30874TrackInfoErrorToast implements Runnable {
    final Radio30874 radio;

    Radio30874TrackInfoErrorToast(Radio30874 radio) {
        this.radio = radio;
    }

    /**
     * Drops dialog 3, then reports the failure with a long toast.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
