/*
 * Wires Radio30866 to the playback service once it binds. It stores the service, refreshes the
 * playback controls and starts the progress controller when this playlist is paused, then
 * reconciles playlists. A service with no playlist receives the activity's one. A matching service
 * playlist replaces the activity's copy, so both share one object. The mode is taken from
 * getShuffleMode each time.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {

    final Radio30866 radio;

    PlaybackServiceConnection2(Radio30866 radio) {
        this.radio = radio;
    }

    /**
     * The binder must be a ServiceBinder; any other type throws ClassCastException.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceConnected = true;
        this.radio.updatePlaybackUi();
        // Paused on this activity's playlist: the blinking time shows the pause.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressController.start();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist means nothing is loaded, so the activity's playlist
            // is pushed, reloaded and given the current shuffle mode.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.reload();
                this.radio.audioService.setMode(this.radio.getShuffleMode());
            } else if (!this.radio.playlist.differsFrom(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.reload();
                this.radio.audioService.setMode(this.radio.getShuffleMode());
                this.radio.getShuffleMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            this.radio.getShuffleMode();
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceConnected = false;
    }
}
