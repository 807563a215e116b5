/*
 * Applies the playlist manager's results to the Radio30899 activity. A loaded or expanded playlist
 * from the broadcast's PLAYLIST extra replaces the activity's playlist. It gets repeat OFF and the
 * stored shuffle mode, is synced to the audio service and rebound to the list view, and for loads
 * is saved again. A not-loaded result starts an expansion, and the expanded and error results end
 * the refresh progress that expansion shows.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30899$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30899 radio;

    public Radio30899$PlaylistManagerReceiver(Radio30899 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean shouldAutoPlay = false;
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before the playlist is replaced: the service is handed the new playlist only
            // when it has none or already plays one matching the old playlist, so a different
            // playlist playing in the service is left alone.
            if (this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null
                    || this.radio.audioService.getPlaylist().matches(this.radio.playlist))) {
                shouldAutoPlay = true;
            }
            // Repeat is always reset to OFF, while shuffle comes from getShuffleMode, which
            // prefers the saved preference.
            RepeatMode savedRepeatMode = RepeatMode.OFF;
            ShuffleMode savedShuffleMode = this.radio.getShuffleMode();
            Playlist loadedPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                this.radio.playlist = loadedPlaylist;
                this.radio.playlist.setRepeatMode(savedRepeatMode);
                this.radio.playlist.setShuffleMode(savedShuffleMode);
                // Hands the playlist to the service, carrying over its current track and playback
                // state, then points the list adapter at the new playlist object.
                Radio30899.syncServicePlaylist(this.radio, this.radio.playlist);
                Radio30899.bindListView(this.radio, this.radio.getListView());
                // Writes the loaded playlist back through the manager so the saved copy carries
                // the modes just set.
                this.radio.savePlaylist();
                if (shouldAutoPlay) {
                    // audioService is non-null here because shouldAutoPlay is only set after that
                    // check.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.notifyPlaylistChanged();
                }
                this.radio.updatePlaybackUi();
                // When the service is paused on this playlist, restarts the time-label blink,
                // which updatePlaybackUi does not start.
                if (this.radio.audioService != null && this.radio.isPlayingPlaylist()
                        && this.radio.audioService.getState() == PlaybackState.Paused) {
                    Radio30899.startTimeBlink(this.radio);
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so it is rebuilt from the track resources;
            // expandPlaylist also shows the refresh progress.
            this.radio.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null
                    || this.radio.audioService.getPlaylist().matches(this.radio.playlist))) {
                shouldAutoPlay = true;
            }
            RepeatMode savedRepeatMode = RepeatMode.OFF;
            ShuffleMode savedShuffleMode = this.radio.getShuffleMode();
            Playlist expandedPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (expandedPlaylist != null) {
                this.radio.playlist = expandedPlaylist;
                this.radio.playlist.setRepeatMode(savedRepeatMode);
                this.radio.playlist.setShuffleMode(savedShuffleMode);
                Radio30899.syncServicePlaylist(this.radio, this.radio.playlist);
                Radio30899.bindListView(this.radio, this.radio.getListView());
                // Unlike the load branch there is no savePlaylist call here: expandPlaylist
                // already asked the manager to save after expanding.
                if (shouldAutoPlay) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.notifyPlaylistChanged();
                }
            }
            // Runs whether or not the broadcast carried a playlist, so the progress started by
            // expandPlaylist always ends.
            this.radio.hideRefreshProgress();
        } else if (!"andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws. Only
                // ERROR_EXPANDING ends the refresh progress that expandPlaylist started; other
                // errors change nothing.
                PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);
                switch (statusEnum) {
                    case ERROR_EXPANDING:
                        this.radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
