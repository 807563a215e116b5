/*
 * Applies playlist manager broadcasts to the owning Radio30915. A loaded or expanded playlist
 * replaces the activity's playlist, takes the saved shuffle mode with repeat off, is synced to the
 * audio service and rebound to the list; a loaded playlist is also saved again. A not-loaded reply
 * starts an expansion. An expansion result or an expansion error hides the refresh progress that
 * expandPlaylist showed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive status information from the playlist manager
 */
public class Radio30915$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every update goes through the activity's fields and helpers.
     */
    final Radio30915 activity;
  
    public Radio30915$PlaylistManagerReceiver(Radio30915 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // playlistsMatch is computed before the field is replaced, so it compares the old playlist
        // with the service's. A service with no playlist counts as a match, but a missing service
        // never does.
        if ("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean playlistsMatch = 
                (activity.audioService != null 
                && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF; 
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            Playlist newPlaylist = 
                (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            // A broadcast without a playlist extra changes nothing on this path.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                // save the loaded playlist
                activity.savePlaylist();
           
                // playlistsMatch is true only with a non-null service, so audioService can be used
                // here directly.
                if (playlistsMatch) {
                    // playing from this list, so set it and keep playing the same track
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                // update display
                activity.updatePlaybackUi();
              
                // After the refresh, if the service is paused on this playlist, the progress task
                // is started again.
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.progressUpdater != null) {
                                activity.progressUpdater.start();
                            }
                        }
                    }
                }
            }
        }
        else if ("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expand the playlist in the background and save it
            activity.expandPlaylist();
        }
        else if ("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same order as the loaded case: the match is taken against the old playlist before it
            // is replaced.
            boolean playlistsMatch = 
                (activity.audioService != null 
                && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF; 
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            Playlist newPlaylist = 
                (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
           
                if (playlistsMatch) {
                    // playing from this list, so set it and keep playing the same track
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }
            // Progress is hidden even when the broadcast carried no playlist, so the spinner never
            // stays on after an expansion reply.
            activity.hideRefreshProgress();
        }
        else if ("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING changes the UI.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
