/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, gets repeat turned off and the stored shuffle mode applied, is passed to
 * the audio service and is shown in the list. A failed load starts an expansion instead, and an
 * expansion error only clears the refresh spinner. Whether the service is given the playlist again
 * is decided before the activity's playlist changes, from whether the service had no playlist or
 * one matching the old list.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30919$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30919 activity;

    public Radio30919$PlaylistManagerReceiver(Radio30919 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so matches compares the service's
            // list with the previous one; it stays false with no bound service, which also guards
            // the later audioService calls.
            boolean needSetPlaylist = false;
            if (activity.audioService != null) {
                Playlist oldPlaylist = activity.audioService.getPlaylist();
                if ((oldPlaylist == null) || oldPlaylist.matches(activity.playlist)) {
                    needSetPlaylist = true;
                }
            }
            // Repeat is always reset to OFF on load, while shuffle comes from the stored
            // preference through getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            // A missing PLAYLIST extra skips the whole update.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                // syncServicePlaylist carries the service's current index and player state into
                // the new list before the service receives it.
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                // The loaded list is written back through the manager's save action.
                activity.savePlaylist();
                if (needSetPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // When the service is paused on this list, positionUpdater is started, as the
                // service receiver does for a Paused state broadcast.
                if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getPlayerState() == PlaybackState.Paused) {
                    if (activity.positionUpdater != null) {
                        activity.positionUpdater.start();
                    }
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so an expand request rebuilds it from the resource
            // arrays and shows refresh progress; that result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // No action needed.
        } else if ("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, except that nothing is saved here (the expand request
            // already asks the manager to save after expanding) and refresh progress is hidden
            // whether or not a playlist arrived.
            boolean needSetPlaylist = false;
            if (activity.audioService != null) {
                Playlist oldPlaylist = activity.audioService.getPlaylist();
                if ((oldPlaylist == null) || oldPlaylist.matches(activity.playlist)) {
                    needSetPlaylist = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                if (needSetPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            activity.hideRefreshProgress();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a name that is not a PlaylistStatus; of the known values only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
