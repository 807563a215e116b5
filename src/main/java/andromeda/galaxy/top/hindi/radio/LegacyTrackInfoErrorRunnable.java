/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. Unlike the
 * success paths, it leaves trackInfoTask, trackInfoItem and showingTrackInfo as they were.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class LegacyTrackInfoErrorRunnable
    implements Runnable
{
    final Radio30914 radio;

    LegacyTrackInfoErrorRunnable(Radio30914 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
