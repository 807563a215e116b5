/*
 * On connecting to the audio service, stores it, marks it bound, refreshes the playback UI, and
 * stops the progress indicator when this playlist is paused. It then reconciles playlists. If the
 * service holds a non-empty playlist that matches the screen's, the screen adopts the service's
 * instance and the adapter is pointed at it. If the service's playlist is null or empty, the
 * screen's playlist is handed to the service. Either way the service is prepared and given the
 * shuffle mode from getPlayOrder. Disconnect only clears serviceBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection5
    implements ServiceConnection
{

    RadioServiceConnection5(Radio30887 radio30887)
    {
        radio = radio30887;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio30887.stopProgressIndicator(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left alone, and the screen keeps
            // its own instance.
            if(playlist != null && playlist.size() != 0)
            {
                // adopt the service's instance when it holds the same playlist
                if(radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.preparePlaylist();
                    radio.audioService.setShuffleMode(radio.getPlayOrder());
                    radio.getPlayOrder();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // setPlaylist comes before preparePlaylist, so the service prepares the playlist
                // it was just given.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setShuffleMode(radio.getPlayOrder());
            }
            radio.getPlayOrder();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared here; the audioService reference stays set.
        radio.serviceBound = false;
    }

    private final Radio30887 radio;
}
