/*
 * Applies playlist-manager results to the radio activity. A loaded or expanded playlist becomes
 * the activity's playlist, is handed to the playback service through applyPlaylist and is redrawn
 * with setupList. A loaded playlist is also saved back and the playback display refreshed. A
 * not-loaded result starts expansion, and a finished or failed expansion hides the refresh
 * progress.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receive playlist-manager results:
public class Radio30917$PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Activity whose playlist, service reference and helpers each branch uses.
         */
        final Radio30917 activity;

        public Radio30917$PlaylistManagerReceiver(Radio30917 target) {
            activity = target;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is measured against the old activity playlist before it is replaced. It is
                // true when the service has no playlist or holds one matching the old playlist,
                // and it can only be true with a service present, so the later setPlaylist call
                // always has a service.
                boolean newPlaylist = false;

                if (activity.audioService != null) {
                    Playlist currentPlaylist = activity.audioService.getPlaylist();
                    newPlaylist = currentPlaylist == null || currentPlaylist.matches(activity.playlist);
                }
                // Repeat is forced OFF and shuffle comes from the saved preference, whatever the
                // loaded playlist carried.
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getPlaylistMode();
                Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

                // A missing playlist extra leaves the activity as it was.
                if (playlist != null) {
                    // Use the loaded playlist:
                    activity.playlist = playlist;

                    // Apply the chosen playlist types:
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    // Apply the playlist to the playback service:
                    activity.applyPlaylist(activity.playlist);

                    // Setup the new playlist:
                    activity.setupList(activity.getListView());

                    // Save the loaded playlist:
                    activity.savePlaylist();

                    // A service that had our old playlist, or none, is switched to the new object
                    // with cleared state. This happens after applyPlaylist has already carried
                    // over the playing position.
                    if (newPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.clearState();
                    }

                    // Update UI to match loaded state:

                    activity.refreshPlaybackUi();
                    // If the service is paused on this playlist, the progress task is restarted to
                    // match that paused state.
                    if (activity.audioService != null && activity.isPlaylistPlaying() &&
                            activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressHelper != null)
                            activity.progressHelper.start();
                    }

                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Need to expand the playlist:
                activity.expandPlaylist();
            } else if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean newPlaylist = false;

                if (activity.audioService != null) {
                    Playlist currentPlaylist = activity.audioService.getPlaylist();
                    newPlaylist = currentPlaylist == null || currentPlaylist.matches(activity.playlist);
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getPlaylistMode();
                Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

                if (playlist != null) {
                    activity.playlist = playlist;

                    // Apply the chosen playlist types:
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    // Apply the playlist to the playback service:
                    activity.applyPlaylist(activity.playlist);

                    // Setup the new playlist:
                    activity.setupList(activity.getListView());

                    if (newPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.clearState();
                    }
                }
                // Progress is hidden whether or not the expanded playlist arrived.
                activity.hideRefreshProgress();
            } else if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

                // Nothing to do once the playlist is saved.
            } else if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");

                if (status != null) {
                    // valueOf throws on a status name that isn't a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus pStatus = PlaylistStatus.valueOf(status);

                    switch (pStatus) {
                        case ERROR_EXPANDING:
                            // Stop expand progress:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
