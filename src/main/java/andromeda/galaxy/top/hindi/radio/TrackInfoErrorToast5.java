/*
 * Removes dialog 3 on the Radio30895 activity and shows a long toast saying track info could not
 * be fetched.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorToast5 implements Runnable {

    final Radio30895 activity;

    TrackInfoErrorToast5(Radio30895 radio) {
        this.activity = radio;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
