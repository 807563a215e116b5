/*
 * Applies the playlist manager service's results to the Radio30885 activity. A loaded or expanded
 * playlist arrives as a Parcelable extra and replaces the activity's playlist. It gets repeat set
 * to off and the saved shuffle mode, is synced with the audio service and is bound to the list,
 * and a loaded one is also saved again. If no saved list could be loaded, expansion is requested
 * instead. The progress spinner is hidden when expansion finishes or reports an expansion error.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Handles broadcasts from the playlist I/O service.
 */
public class Radio30885$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30885 activity;

    public Radio30885$PlaylistManagerReceiver(Radio30885 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the activity's playlist is replaced. It is true when the service has
            // no playlist or is playing the list the activity had until now, so the service should
            // take the new one.
            boolean isServiceActivity = false;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
                    isServiceActivity = true;
                }
            }

            // Repeat is reset to OFF on every load. Shuffle comes from getPlaylistMode: the saved
            // preference, or else the playlist, service or SEQUENTIAL.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            Parcelable loadedExtra = intent.getParcelableExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            // An extra of another type, or no extra, gives null, and the broadcast then changes
            // nothing.
            Playlist loadedPlaylist = loadedExtra instanceof Playlist ? (Playlist) loadedExtra : null;

            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // syncServicePlaylist copies the service's current track and playback state onto
                // the new list before the adapter is rebound to it.
                activity.syncServicePlaylist(activity.playlist);

                activity.restoreListState(activity.getListView());
                // The freshly loaded list is written back right away through the manager service's
                // SAVE action, to the same file name it was loaded from.
                activity.savePlaylist();
                if (isServiceActivity) {
                    // Uses the decision made before the swap, so the service takes the new
                    // instance even though activity.playlist has already changed.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncState();
                }
                activity.updatePlaybackUi();

                // A paused service restarts the label timer, as a Paused state broadcast would
                // have done.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                        && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                    if (activity.timeUpdater != null)  activity.timeUpdater.start();
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist was usable, so the manager is asked to build it from the resource
            // arrays. The result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean isServiceActivity = false;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
                    isServiceActivity = true;
                }
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            Parcelable expandedExtra = intent.getParcelableExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            Playlist expandedPlaylist = expandedExtra instanceof Playlist ? (Playlist) expandedExtra : null;

            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.restoreListState(activity.getListView());

                if (isServiceActivity) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncState();
                }
            }

            // Runs whether or not the extra held a playlist, so the refresh spinner and any
            // deferred spinner request are cleared after every expansion broadcast.
            activity.hideProgress();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status extra names a PlaylistStatus constant. A missing or unknown name is
            // treated as no status and changes nothing.
            String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");

            PlaylistStatus playlistStatus = null;
            if (status != null) {
                try {
                    playlistStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    playlistStatus = null;
                }
            }

            if (playlistStatus != null) {
                switch (playlistStatus) {
                    // Only a failed expansion clears the spinner. Every other error status falls
                    // through to default without touching the UI.
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
