/*
 * Applies the playlist manager's replies to Radio30913. A loaded or expanded playlist replaces the
 * activity's playlist and takes its shuffle mode from getShuffleMode, with repeat set to off. It
 * is then handed to the audio service through syncServicePlaylist and redrawn in the list, and the
 * loaded case also saves it and refreshes now-playing. A not-loaded reply falls back to expanding
 * from resources, and an expansion result or expansion error hides the refresh spinner.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30913$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30913 activity;

    public Radio30913$PlaylistManagerReceiver(Radio30913 radioActivity) {
        super();
        this.activity = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the playlist field is replaced. It is true when the service
            // is bound and either has no playlist or holds the same playlist as the old one, and
            // in that case the service is pointed at the new list below.
            final boolean playlistMatches = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // Repeat mode is OFF whether or not the service is bound.
            RepeatMode repeatMode = this.activity.audioService == null ? RepeatMode.OFF : RepeatMode.OFF;
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            // A reply without a PLAYLIST extra changes nothing.
            final Playlist loadedPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // The field must be assigned before syncServicePlaylist, because that method
                // compares the service's list against this field.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // Only the loaded branch writes the playlist back here; expansion requests already
                // carry SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (playlistMatches) {
                    // Points a service that was idle or on the old list at the new list and resets
                    // its playback.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.resetPlayback();
                }
                this.activity.updateNowPlaying();
                // A paused service on this playlist gets the time-label blinker started again
                // after the now-playing refresh.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused && this.activity.autoHider != null)
                    this.activity.autoHider.start();

            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When nothing was loaded, the manager is asked to expand the playlist from resources
            // instead; its answer arrives as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean playlistMatches = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = this.activity.audioService == null ? RepeatMode.OFF : RepeatMode.OFF;
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            final Playlist loadedPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (playlistMatches) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.resetPlayback();
                }
            }
            // This runs even when the extra is missing, so the spinner started by expandPlaylist
            // is cleared on every expansion reply.
            this.activity.hideRefreshProgress();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING affects the
                // screen, by stopping the refresh spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
