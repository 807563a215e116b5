/*
 * Connects a Radio30899 activity to its playback service. On connect it stores the service, marks
 * it connected, refreshes the playback UI and starts the time blink if the service is paused on
 * this playlist. It then reconciles the playlists: a service playlist whose content matches the
 * activity's replaces the activity's own copy and is passed to the adapter, while an empty or
 * missing service playlist is replaced by the activity's. On disconnect only the connected flag is
 * cleared, and audioService keeps its reference.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {
    final Radio30899 radio;

    PlaybackServiceConnection6(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        // The time blinks on connect while the service is paused on this playlist.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio30899.startTimeBlink(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist remotePlaylist = radio.audioService.getPlaylist();
            if (remotePlaylist != null && remotePlaylist.size() != 0) {
                boolean same = radio.playlist.contentEquals(remotePlaylist);
                // A non-empty service playlist with different content is left as it is on both
                // sides.
                if (same) {
                    radio.playlist = remotePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setShuffleMode(radio.getShuffleMode());
                    radio.getShuffleMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(remotePlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setShuffleMode(radio.getShuffleMode());
            }
            radio.getShuffleMode();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
