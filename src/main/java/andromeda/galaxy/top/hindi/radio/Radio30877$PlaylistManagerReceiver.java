/*
 * Handles the playlist manager's broadcasts for the radio activity. A loaded or expanded playlist
 * replaces the activity's playlist, with repeat forced OFF and the stored shuffle mode. It is then
 * reconciled with whatever playlist the bound AudioService holds, so the service's current track
 * and playback state carry over. Finally it is handed to the service, and the list view is
 * rebound. A failed load triggers an expansion, and an expansion error clears the refresh spinner
 * that expandPlaylist started.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30877$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, audioService and progressHelper fields this receiver reads and
     * replaces.
     */
    final Radio30877 activity;

    public Radio30877$PlaylistManagerReceiver(Radio30877 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the previous activity playlist. It is also true when the service is bound but
            // holds no playlist.
            boolean playlistActive = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Repeat is forced OFF on every load, whatever repeat mode the user last picked.
            // Shuffle comes from getShuffleMode, which reads the saved preference first.
            final RepeatMode repeatAll = RepeatMode.OFF;
            final ShuffleMode shuffle = activity.getShuffleMode();

            final Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            // A missing PLAYLIST extra leaves the activity's playlist and the list view untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatAll);
                activity.playlist.setShuffleMode(shuffle);

                if (activity.audioService != null && newPlaylist != null) {
                    // if audio service is still playing a different playlist,
                    // then don't bother trying to restore playlist state
                    final Playlist currentServicePlaylist = activity.audioService.getPlaylist();
                    boolean otherPlaylist = false;
                    if (currentServicePlaylist != null) {
                        Playlist.isStateRestoreEnabled();
                        // activity.playlist was just set to newPlaylist, so this asks whether the
                        // service already holds this very object. If it does, no index matching is
                        // needed and only the playback state is copied.
                        if (!currentServicePlaylist.isIdentical((Object) activity.playlist)) {
                            // An equivalent but separate playlist in the service gets its current
                            // track carried over. A different playlist sets otherPlaylist, which
                            // stops the new playlist from being pushed to the service in this
                            // block.
                            if (currentServicePlaylist.isSamePlaylist(newPlaylist)) {
                                // The service's own index is kept when the item at that index
                                // matches the service's current item. This avoids jumping to
                                // another copy of a repeated track.
                                int currentServiceTrack = currentServicePlaylist.getCurrentIndex();

                                // check if service track is already correct, and
                                // don't adjust it unless different, otherwise we
                                // might jump to the wrong item when multiple items
                                // may match, especially if the playlist contains
                                // repeats.
                                if (currentServiceTrack == -1 || !AudioItem.matches(
                                        currentServicePlaylist.getItem(currentServiceTrack),
                                        activity.audioService.getCurrentItem())) {
                                    // On a mismatch, the current item is searched first by item
                                    // (indexOfItem) and then by location. For example, if the
                                    // service's index is 4 but its item sits at 7 in the new
                                    // playlist, the result is 7. If neither search finds it, the
                                    // result is -1.
                                    final AudioItem currentServiceItem = activity.audioService.getCurrentItem();
                                    if (currentServiceItem != null) {
                                        currentServiceTrack = newPlaylist.indexOfItem(currentServiceItem);
                                        if (currentServiceTrack == -1) {
                                            currentServiceTrack = newPlaylist.indexOfLocation(currentServiceItem
                                                    .getLocation());
                                        }
                                    } else {
                                        // With no current item the index becomes -1, and it is
                                        // applied only if isValidIndex accepts it.
                                        currentServiceTrack = -1;
                                    }
                                }

                                // An index that fails isValidIndex is dropped, so the new playlist
                                // keeps the current index it was loaded with.
                                if (newPlaylist.isValidIndex(currentServiceTrack)) {
                                    newPlaylist.setCurrentIndex(currentServiceTrack);
                                }
                            } else {
                                otherPlaylist = true;
                            }
                        }

                        // The service's state is copied both when the service holds this same
                        // object and when it holds an equivalent playlist, so the list shows the
                        // right playing, paused or stopped marks.
                        if (!otherPlaylist) {
                            final PlaybackState currentServiceState = activity.audioService.getPlaybackState();
                            newPlaylist.setPlaybackState(currentServiceState);
                        }
                    }

                    // A service with no playlist also reaches this point (otherPlaylist stays
                    // false), so it receives the loaded playlist.
                    if (!otherPlaylist) {
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.refreshPlaylist();
                    }
                }

                // Binds the adapter to the new playlist and restores the scroll position saved by
                // savePlaybackState.
                activity.updateListView(activity.getListView());
                // Written back at once on load; the expand branch skips this because
                // expandPlaylist asks the manager to save after expanding.
                activity.savePlaylist();

                // This can hand the playlist to the service even when the block above skipped it:
                // that happens when the service's playlist matched the previous activity playlist
                // but not the new one.
                if (playlistActive) {
                    // audioService will be non-null if the expanded playlist is
                    // active, i.e., if its tracks are listed in list view.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updatePlaybackUi();

                // Restarts the paused indicator for a paused service, mirroring the Paused case of
                // the audio receiver.
                if (activity.audioService != null && activity.isCurrentPlaylistPlaying()) {
                    if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                        if (activity.progressHelper != null) {
                            activity.progressHelper.start();
                        }
                    }
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // loading playlist failed, so try to expand it
            activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same reconciliation as the loaded case. The differences are that the playlist is not
            // saved here and the refresh spinner is hidden afterwards.
            boolean playlistActive = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            final RepeatMode repeatAll = RepeatMode.OFF;
            final ShuffleMode shuffle = activity.getShuffleMode();

            // A missing playlist still reaches hideRefreshProgress, so the spinner never stays on
            // after an expansion reply.
            final Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatAll);
                activity.playlist.setShuffleMode(shuffle);

                if (activity.audioService != null && newPlaylist != null) {
                    // if audio service is still playing a different playlist,
                    // then don't bother trying to restore playlist state
                    final Playlist currentServicePlaylist = activity.audioService.getPlaylist();
                    boolean otherPlaylist = false;
                    if (currentServicePlaylist != null) {
                        Playlist.isStateRestoreEnabled();
                        // activity.playlist already equals newPlaylist here, so this tests whether
                        // the service holds that same object.
                        if (!currentServicePlaylist.isIdentical((Object) activity.playlist)) {
                            if (currentServicePlaylist.isSamePlaylist(newPlaylist)) {
                                // The service's index is trusted only when its item matches the
                                // service's current item; the rule and the example are the same as
                                // in the loaded case.
                                int currentServiceTrack = currentServicePlaylist.getCurrentIndex();

                                // check if service track is already correct, and
                                // don't adjust it unless different, otherwise we
                                // might jump to the wrong item when multiple items
                                // may match, especially if the playlist contains
                                // repeats.
                                if (currentServiceTrack == -1 || !AudioItem.matches(
                                        currentServicePlaylist.getItem(currentServiceTrack),
                                        activity.audioService.getCurrentItem())) {
                                    // If the index is wrong, the playlist is searched by item and
                                    // then by location; -1 means not found.
                                    final AudioItem currentServiceItem = activity.audioService.getCurrentItem();
                                    if (currentServiceItem != null) {
                                        currentServiceTrack = newPlaylist.indexOfItem(currentServiceItem);
                                        if (currentServiceTrack == -1) {
                                            currentServiceTrack = newPlaylist.indexOfLocation(currentServiceItem
                                                    .getLocation());
                                        }
                                    } else {
                                        currentServiceTrack = -1;
                                    }
                                }

                                // Invalid indices are ignored, and the playlist keeps its own
                                // current index.
                                if (newPlaylist.isValidIndex(currentServiceTrack)) {
                                    newPlaylist.setCurrentIndex(currentServiceTrack);
                                }
                            } else {
                                otherPlaylist = true;
                            }
                        }

                        if (!otherPlaylist) {
                            final PlaybackState currentServiceState = activity.audioService.getPlaybackState();
                            newPlaylist.setPlaybackState(currentServiceState);
                        }
                    }

                    // Runs when the service held no playlist, the same object, or an equivalent
                    // one.
                    if (!otherPlaylist) {
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.refreshPlaylist();
                    }
                }

                // No savePlaylist call here, because the expand request carried
                // SAVE_AFTER_EXPANDING true.
                activity.updateListView(activity.getListView());

                if (playlistActive) {
                    // audioService will be non-null if the expanded playlist is
                    // active, i.e., if its tracks are listed in list view.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Ends the spinner started by expandPlaylist, whether or not a playlist arrived.
            activity.hideRefreshProgress();
        } else if (!"andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED matches no branch and is ignored. On ERROR, the status must be an
            // exact PlaylistStatus name, since valueOf throws on unknown names.
            final String statusStr = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                // Only an expansion error clears the spinner; other error statuses leave the menu
                // as it is.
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
