/*
 * Handles the playlist manager service's broadcasts for Radio30906. A loaded or expanded playlist
 * replaces the activity's playlist with repeat forced to OFF and the stored shuffle mode. It is
 * then handed to the audio service through attachPlaylist and shown in the list; a loaded one is
 * also sent back to be saved. PLAYLIST_NOT_LOADED falls back to expanding the playlist from
 * resources, and an expand outcome, either success or ERROR_EXPANDING, clears the refresh spinner.
 * The activity registers this receiver in onStart and removes it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30906$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30906 activity;
    
    public Radio30906$PlaylistManagerReceiver(Radio30906 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean stopPlayback = false;
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it compares the service's
            // list with the old one. It is true when a service exists and either has no playlist
            // or has the same playlist; in that case the new list is pushed into the service
            // below.
            stopPlayback = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            // The extra must hold a Playlist parcelable; if it is missing, the activity keeps its
            // current list and UI.
            Playlist playlist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.attachPlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                // Writes the loaded list back through the manager, now carrying the repeat and
                // shuffle modes just applied.
                this.activity.savePlaylist();
                // Sets the service playlist directly as well, because attachPlaylist can return
                // early without doing so.
                if (stopPlayback) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncState();
                }
                this.activity.refreshPlaybackUi();
                // When the service is paused on this playlist, restart the repeating time task,
                // which refreshPlaybackUi does not start.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if (this.activity.controlsHider != null)
                        this.activity.controlsHider.start();
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list could be loaded, so the playlist is rebuilt from the bundled resources
            // through an expand request.
            this.activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handling as PLAYLIST_LOADED but without saving here, since the expand request
            // already asks the manager to save after expanding.
            stopPlayback = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.attachPlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                if (stopPlayback) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncState();
                }
            }
            // Runs even when the extra held no playlist, so the refresh spinner does not stay up
            // after an expand finishes.
            this.activity.hideRefreshProgress();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            
        } else if ("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // STATUS must be a PlaylistStatus name or valueOf throws; only ERROR_EXPANDING has
                // an effect, hiding the spinner.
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
