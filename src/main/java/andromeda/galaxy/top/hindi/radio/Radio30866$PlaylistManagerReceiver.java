/*
 * Handles the results that the playlist manager service broadcasts for Radio30866. A loaded or
 * expanded playlist replaces the activity's playlist. It gets the current shuffle mode and repeat
 * OFF, takes over the audio service's track and state through syncServicePlaylist, and is then
 * shown in the list. A PLAYLIST_NOT_LOADED broadcast starts an expansion instead. The
 * PLAYLIST_EXPANDED or ERROR broadcast that follows hides the refresh spinner. The activity
 * registers this receiver in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30866$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30866 activity;

    public Radio30866$PlaylistManagerReceiver (Radio30866 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The Playlist object was loaded from the cache.
            boolean loadIntoService =
                    this.activity.audioService != null &&
                            (this.activity.audioService.getPlaylist() == null ||
                                    this.activity.audioService.getPlaylist().matches(this.activity.playlist));

            // Get the play mode settings.
            RepeatMode repeatMode;
            ShuffleMode playlistMode;
            repeatMode = RepeatMode.OFF;
            // getShuffleMode prefers the saved preference, then the current playlist, then the
            // service. A shuffle choice the user made therefore survives the reload, while repeat
            // always restarts at OFF.
            playlistMode = this.activity.getShuffleMode();

            // Get the loaded playlist.
            Playlist playlist = (Playlist)intent.getParcelableExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                // Set the play mode settings.
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(playlistMode);

                // Carry the audio service's playback state over to the
                // loaded playlist.
                this.activity.syncServicePlaylist(this.activity.playlist);

                // Update the UI.
                this.activity.updateListAdapter(this.activity.getListView());

                // Save the updated playlist.
                this.activity.savePlaylist();

                // When the service plays another playlist, loadIntoService is false and only this
                // screen changes.
                if (loadIntoService) {
                    // Update the service with the new values.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                // Set the title bar. This will work if the audio service
                // is playing from this playlist or is stopped.
                this.activity.updatePlaybackUi();

                // If the audio service is paused on this playlist,
                // stop the position updates.
                if (this.activity.audioService != null &&
                        this.activity.isPlayingThisPlaylist()) {
                    if (this.activity.audioService.getPlayerState() == PlaybackState.Paused) {
                        if (this.activity.progressController != null) {
                            this.activity.progressController.stop();
                        }
                    }
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist.
            this.activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean loadIntoService =
                    this.activity.audioService != null &&
                            (this.activity.audioService.getPlaylist() == null ||
                                    this.activity.audioService.getPlaylist().matches(this.activity.playlist));

            // Get the play mode settings.
            RepeatMode repeatMode;
            ShuffleMode playlistMode;
            repeatMode = RepeatMode.OFF;
            playlistMode = this.activity.getShuffleMode();

            // Get the expanded playlist.
            Playlist playlist = (Playlist)intent.getParcelableExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                // Set the play mode settings.
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(playlistMode);

                // Carry the audio service's playback state over to the
                // expanded playlist.
                this.activity.syncServicePlaylist(this.activity.playlist);

                // Update the UI.
                this.activity.updateListAdapter(this.activity.getListView());

                if (loadIntoService) {
                    // Update the service with the new values.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // Stop displaying the progress bar in the action bar.
            this.activity.hideRefreshProgress();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        } else if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorType = intent.getStringExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (errorType != null) {
                // The STATUS extra must be a PlaylistStatus constant name; valueOf throws
                // otherwise. Only ERROR_EXPANDING changes the screen: it hides the spinner that
                // expandPlaylist showed.
                PlaylistStatus errorCode = PlaylistStatus.valueOf(errorType);
                switch (errorCode) {
                    case ERROR_EXPANDING:
                        // Remove the refresh progress icon.
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
