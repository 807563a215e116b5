/*
 * On binding, takes the AudioService from the ServiceBinder, sets serviceBound, calls
 * updateNowPlaying and then reconciles playlists. If the service holds a non-empty playlist, the
 * screen adopts it only when compatible, refreshing the service, registering this screen's
 * playlist file name and updating the adapter; if the service's playlist is null or empty, the
 * screen's own playlist is handed to the service. A non-empty but incompatible service playlist
 * leaves both sides unchanged. Disconnecting only clears serviceBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection22
    implements ServiceConnection
{

    RadioServiceConnection22(Radio30879 radio30879)
    {
        radio = radio30879;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // progressUpdater is started only when the service is paused on this screen's playlist.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            radio.progressUpdater.start();
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                if (radio.playlist.isCompatibleWith(servicePlaylist))
                {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setClient("Radio30879_playlist.json");
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter != null)
                    {
                        playlistadapter.setPlaylist(servicePlaylist);
                    }
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setClient("Radio30879_playlist.json");
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio30879 radio;
}
