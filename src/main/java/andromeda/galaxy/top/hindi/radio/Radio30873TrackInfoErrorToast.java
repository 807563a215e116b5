package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class Radio30873TrackInfoErrorToast implements Runnable {
    final Radio30873 radio;

    Radio30873TrackInfoErrorToast(Radio30873 radio) {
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
