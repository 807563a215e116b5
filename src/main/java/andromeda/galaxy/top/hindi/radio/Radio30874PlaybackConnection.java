/*
 * Connects the activity to the playback service and reconciles the two playlists. On connect it
 * stores the service, sets serviceBound and refreshes the now-playing display. It then either
 * gives the activity's playlist to a service that has none, or adopts the service's playlist when
 * both hold the same items. On disconnect, only serviceBound is cleared.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio30874PlaybackConnection implements ServiceConnection {
    final Radio30874 radio;

    Radio30874PlaybackConnection(Radio30874 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder serviceBinder = (ServiceBinder) service;
        radio.audioService = (AudioService) serviceBinder.getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A paused service on this playlist blinks its elapsed time as soon as the activity binds.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressUpdater.start();
        }
        // Reconciliation needs both the activity's playlist and the service; without either, only
        // the steps above take effect.
        if (!(radio.playlist == null || radio.audioService == null)) {
            Playlist savedPlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's playlist, reloads it and
            // jumps to the activity's current index.
            if (savedPlaylist == null || savedPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reloadPlaylist();
                radio.audioService.setCurrentTrack(radio.playlist.getCurrentIndex());
            } else if (radio.playlist.hasSameItems(savedPlaylist)) {
                radio.playlist = savedPlaylist;
                radio.audioService.reloadPlaylist();
                radio.audioService.setCurrentTrack(radio.playlist.getCurrentIndex());
                // The adapter is switched to the service's instance as well, so the list shows the
                // same object the service plays.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(savedPlaylist);
                }
            }
        }
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
