package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure in a long toast.
 */
final class ShowErrorToast implements Runnable {

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio30919 radio;

    ShowErrorToast(Radio30919 radio) {
        this.radio = radio;
    }

}
