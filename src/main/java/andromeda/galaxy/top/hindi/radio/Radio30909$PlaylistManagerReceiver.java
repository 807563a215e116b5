/*
 * Handles playlist manager results for the Radio30909 screen. A loaded or expanded playlist
 * replaces activity.playlist, takes the activity's shuffle mode, is synced and given to a new list
 * adapter. It is also pushed into the audio service when the service held no playlist or the old
 * one. A failed load falls back to expansion, and the refresh spinner is hidden when expansion
 * ends or fails. Only the loaded path saves the playlist and restarts the paused indicator.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity.
 */
public class Radio30909$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30909 activity;

    public Radio30909$PlaylistManagerReceiver(Radio30909 activity) {
        this.activity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are matched by full string, so an unmatched or null action does nothing.
        if("andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares with the old playlist.
            // A service with no queue counts as a match.
            boolean isThisPlaylist = ((activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // A loaded playlist always gets repeat OFF, and shuffle is taken from the activity.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            // A missing extra yields null; the screen then keeps its current playlist and nothing
            // else happens on this path.
            Playlist audioPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if(audioPlaylist != null) {
                activity.playlist = audioPlaylist;
                // The modes are set before syncing, so the adapter, the saved file and the service
                // all see them.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // The index is synced before the adapter shows the playlist. savePlaylist then
                // writes the result back to the file.
                activity.syncPlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                activity.savePlaylist();
                // This is true only if audioService was non-null when isThisPlaylist was computed.
                if (isThisPlaylist) {
                    // setPlaylist runs before sync, so the service syncs against the new instance.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.sync();
                }
                activity.updatePlaybackUi();
                // This matches the audio receiver's Paused case, so a paused service shows the
                // indicator again after a reload.
                if ((activity.audioService != null) && (activity.isPlayingThisPlaylist()) &&
                        (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.start();
                    }
                }
            }
        } else if("andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved file, so the playlist is rebuilt from resources.
            activity.expandPlaylist();
        } else if("andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if("andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same match rule as the load branch, again computed before the playlist is
            // swapped.
            boolean isThisPlaylist = ((activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist audioPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if(audioPlaylist != null) {
                activity.playlist = audioPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncPlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                if (isThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.sync();
                }
            }
            // The expanded file was already saved by the manager, so no save here. The spinner is
            // hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if("andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A null status is ignored, just like an unknown name.
            String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if(status != null) {
                PlaylistStatus playlistStatus;
                try {
                    // Unknown status names are ignored. Only ERROR_EXPANDING hides the spinner.
                    playlistStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch(playlistStatus) {
                    // Every other status leaves the switch without a match and leaves the spinner
                    // as it is.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
