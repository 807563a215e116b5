/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. The owner's
 * task and item fields are left as they are.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

        TrackInfoErrorRunnable2(Radio30922 owner) {
            radio = owner;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);
            Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Radio30922 radio;
    }
