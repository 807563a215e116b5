/*
 * On bind, stores the AudioService on Radio30914, sets serviceBound and refreshes the now-playing
 * display. It starts visibilityController when this activity's playlist is the paused one. It then
 * reconciles playlists: a non-empty service playlist that sameAs the activity's is adopted by the
 * activity and its adapter; an absent or empty one is replaced by the activity's playlist. A
 * different non-empty playlist in the service is left alone. Disconnect only clears serviceBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyServiceConnection
    implements ServiceConnection
{
    final Radio30914 radio;

    LegacyServiceConnection(Radio30914 radio)
    {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // getService may hand back null, so audioService is checked before use; the null check
        // also guards the playlist block below.
        if(radio.audioService != null && radio.isCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.visibilityController.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist;
            if((playlist = radio.audioService.getPlaylist()) != null && playlist.size() != 0)
            {
                // The activity switches to the service's own object, so from here both refer to
                // the same playlist instance, and the adapter is pointed at it too.
                if(radio.playlist.sameAs(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setPlaybackMode(radio.getPlaylistMode());
                    radio.getPlaylistMode();
                    PlaylistAdapter playlistadapter;
                    if((playlistadapter = (PlaylistAdapter)radio.getListAdapter()) != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // Example: the service has no playlist yet, so the activity's list is pushed in,
                // synced and given the activity's playback mode.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setPlaybackMode(radio.getPlaylistMode());
            }
            radio.getPlaylistMode();
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
