/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a long toast, with radio
 * serving as the Context.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class ShowTrackErrorRunnable2
    implements Runnable
{

    ShowTrackErrorRunnable2(Radio30878 radio30878)
    {
        radio = radio30878;
    }

    public final void run()
    {
        radio.removeDialog(3);
        // Dialog 3 is closed first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio30878 radio;
}
