/*
 * Connects Radio30920 to the playback service. Once connected it keeps the service reference,
 * refreshes the playback UI and starts progressHelper if the active playlist is paused. It then
 * settles which playlist both sides use. A non-empty service playlist that matches the activity's
 * replaces the activity's copy and the list adapter's. A null or empty one is overwritten with the
 * activity's playlist, refreshed and given the order from getPlaylistOrder. On disconnect only
 * serviceBound is cleared.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RemotePlaybackConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        this.radio.refreshPlaybackUi();
        boolean shouldResume = this.radio.audioService != null && this.radio.isPlaylistActive() && this.radio.audioService.getState() == PlaybackState.Paused ? true : false;
        if (shouldResume) {
            this.radio.progressHelper.start();
        }

        Playlist servicePlaylist;
        if (this.radio.playlist != null && this.radio.audioService != null) {
            boolean replace = false;
            servicePlaylist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match changes nothing, so the activity
            // keeps showing its own list.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                boolean matches = this.radio.playlist.matches(servicePlaylist);
                if (matches) {
                    replace = true;
                }
                if (replace) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refresh();
                    this.radio.audioService.setPlaylistMode(this.radio.getPlaylistOrder());
                    this.radio.getPlaylistOrder();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlaylistMode(this.radio.getPlaylistOrder());
            }
            this.radio.getPlaylistOrder();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }

    final Radio30920 radio;

    RemotePlaybackConnection(Radio30920 radio) {
        this.radio = radio;
    }

}
