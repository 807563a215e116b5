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
        // Dialog 3 is dismissed first; duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    private final Radio30887 radio;
}
