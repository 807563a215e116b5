/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast, with the
 * activity as context.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class ShowErrorToast implements Runnable {

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio30919 radio;

    ShowErrorToast(Radio30919 radio) {
        this.radio = radio;
    }

}
