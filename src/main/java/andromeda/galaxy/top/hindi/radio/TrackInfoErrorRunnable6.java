/*
 * Removes dialog 3 from Radio30900, then shows a long toast with the unable_to_get_track_info
 * string.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

// Runnable for track info error
final class TrackInfoErrorRunnable6 implements Runnable {
    final Radio30900 radio;
    
    TrackInfoErrorRunnable6(Radio30900 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
