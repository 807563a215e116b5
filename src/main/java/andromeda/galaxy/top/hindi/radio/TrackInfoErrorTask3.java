/*
 * Handles a failed track-info fetch by removing dialog 3 and showing a long toast. Unlike the
 * success callbacks, it leaves the pending task and item references untouched.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorTask3
    implements Runnable
{

    TrackInfoErrorTask3(Radio30887 radio30887)
    {
        radio = radio30887;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // Dialog 3 is dismissed first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Radio30887 radio;
}
