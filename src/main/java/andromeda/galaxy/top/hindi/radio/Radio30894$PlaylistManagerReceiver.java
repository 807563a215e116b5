/*
 * Handles PlaylistManager broadcasts for Radio30894. A loaded or expanded playlist replaces the
 * activity's playlist, keeps the repeat and shuffle modes, is handed to the audio service and is
 * shown in the list. A missing saved playlist triggers an expansion, and an expansion error hides
 * the refresh progress. Like the other receivers it writes the activity's package-visible fields
 * directly and is registered in onStart and unregistered in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30894$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio30894 activity;

    public Radio30894$PlaylistManagerReceiver(Radio30894 Radio30894) {
        activity = Radio30894;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so compatibility is judged against
            // the old playlist; a service with no playlist also counts as the same.
            boolean samePlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().isCompatible(activity.playlist));

            // Repeat mode comes from the outgoing playlist (OFF when there is none) and shuffle
            // from getPlaylistMode, so the user's choices survive the swap.
            RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaylistMode();

            Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // updateServicePlaylist may already hand the playlist over; when samePlaylist is
                // true it is set and refreshed again here regardless.
                activity.updateServicePlaylist(activity.playlist);

                activity.restoreList(activity.getListView());
                // Only the LOADED path saves the playlist again; the expand request already asks
                // the manager to save after expanding.
                activity.savePlaylist();

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                // A paused service playing this playlist gets playbackController restarted,
                // matching what the Paused state broadcast does.
                if (activity.audioService   != null &&
                                    activity.isPlayingPlaylist()                     &&
                                    activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.playbackController != null)
                        activity.playbackController.start();
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Create a new one.
            activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean samePlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().isCompatible(activity.playlist));

            RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaylistMode();

            Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.updateServicePlaylist(activity.playlist);

                // Show the list
                activity.restoreList(activity.getListView());

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Progress is hidden even when the broadcast carried no playlist, so the indicator
            // does not stay on after an expansion ends.
            activity.hideRefreshing();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Only ERROR_EXPANDING is acted on; other status names are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
