/*
 * Receives results from the playlist manager service and installs them into the owning Radio30908
 * activity. A loaded or expanded playlist replaces the activity's playlist with repeat off and the
 * saved shuffle mode. It is then handed to the audio service and redisplayed, and a loaded
 * playlist is also saved again. A failed load falls back to expanding from resources. An expansion
 * result or an expansion error ends the refresh progress indicator.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30908$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30908 activity;

    public Radio30908$PlaylistManagerReceiver(Radio30908 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it compares the service's
            // list with the previous one. It is true when the service has no playlist or holds the
            // same one, and only then is the service forced onto the new list and reset.
            boolean newPlaylist = false;
            if (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                newPlaylist = true;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            // A missing extra leaves the activity's playlist, the list view and the service
            // untouched.
            Playlist filePlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

            if (filePlaylist != null) {
                activity.playlist = filePlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // activity.playlist already holds the new list here, so syncServicePlaylist
                // receives the same object as its argument and in the field.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.savePlaylist();
                // newPlaylist can be true only if audioService was non-null when it was computed,
                // which guards this dereference.
                if (newPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                activity.updateNowPlaying();
                if (activity.audioService != null) {
                    // If the service is paused on this playlist, trackHelper is restarted, as the
                    // Paused state broadcast would do.
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.trackHelper != null) {
                                activity.trackHelper.start();
                            }
                        }
                    }
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With no usable saved file, the list is rebuilt by expanding from resources, and
            // progress shows until PLAYLIST_EXPANDED or an error arrives.
            activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean newPlaylist = false;
            if (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                newPlaylist = true;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            Playlist filePlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (filePlaylist != null) {
                activity.playlist = filePlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                if (newPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // Progress is hidden even when the expanded playlist extra is missing.
            activity.hideProgress();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.ERROR".equals(action)) {
            PlaylistStatus expandStatus;
            String expandValue = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (expandValue != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING changes the screen.
                expandStatus = PlaylistStatus.valueOf(expandValue);
                switch (expandStatus) {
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
