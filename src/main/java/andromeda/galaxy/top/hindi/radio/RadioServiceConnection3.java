/*
 * Binds Radio30921 to the audio service: connecting stores the service, marks it bound, refreshes
 * progress, starts blinking when a paused service is on this playlist, then reconciles the
 * activity's playlist with the service's. Disconnecting only clears serviceBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection3 implements ServiceConnection {

    final Radio30921 radio;

    RadioServiceConnection3(Radio30921 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.refreshProgress();
        // Blinking requires a service that is playing this activity's playlist and is in the
        // Paused state.
        if (!(this.radio.audioService == null || !this.radio.isServicePlayingPlaylist() || this.radio.audioService.getState() != PlaybackState.Paused)) {
            Radio30921.startBlinking(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An absent or empty service playlist is filled from the activity; a matching one is
            // adopted by the activity and its adapter instead; any other service playlist is left
            // unchanged.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.preparePlaylist();
                this.radio.audioService.setPlaylistMode(this.radio.currentPlaylistMode());
            } else if (this.radio.playlist.matchesSource(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.preparePlaylist();
                this.radio.audioService.setPlaylistMode(this.radio.currentPlaylistMode());
                this.radio.currentPlaylistMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            this.radio.currentPlaylistMode();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
