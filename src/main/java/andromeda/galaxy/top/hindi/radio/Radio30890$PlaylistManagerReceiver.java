/*
 * Reacts to the playlist manager service's broadcasts for a Radio30890 activity. A loaded or
 * expanded playlist arrives as a Parcelable extra and takes over the activity's repeat and shuffle
 * modes. It then replaces activity.playlist and is handed to the audio service, with its current
 * track and playback state carried over, unless the service is playing an unrelated playlist. The
 * list adapter is rebound so the rows show the new playlist. A failed load starts a fresh
 * expansion from resources whose result comes back here as PLAYLIST_EXPANDED, and both expansion
 * results and expansion errors end the refresh indicator.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30890$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio30890 activity;

    public Radio30890$PlaylistManagerReceiver(Radio30890 value) {
        activity = value;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed against the playlist the activity held before this broadcast: true when the
            // service has no playlist or holds the same one. Further down, that makes the service
            // take the new playlist even when replacePlaylist ended false.
            boolean playbackUnchanged = false;
            AudioService playbackService = activity.audioService;

            if (playbackService != null) {
                if (playbackService.getPlaylist() == null || playbackService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    playbackUnchanged = true;
                }
            }

            // Repeat mode comes from the outgoing playlist, or OFF when there was none, while
            // shuffle comes from getShuffleMode, which prefers the saved preference. Both are
            // copied onto the incoming playlist so that a reload keeps them.
            RepeatMode repeat = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffle = activity.getShuffleMode();
            Playlist newPlaylist = (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

            // Without a PLAYLIST extra nothing changes: the old playlist, the adapter and the
            // service stay as they are.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);

                AudioService service = activity.audioService;

                if (service != null) {
                    Playlist playlist = activity.playlist;

                    if (service != null && playlist != null) {
                        Playlist oldPlaylist = service.getPlaylist();
                        // Stays true unless the service is playing an unrelated playlist.
                        boolean replacePlaylist = true;

                        if (oldPlaylist != null) {
                            Playlist.prepare();

                            // There are three outcomes. An identical service playlist is simply
                            // replaced. One that counts as the same playlist has its current track
                            // moved onto the new copy. Any other playlist sets replacePlaylist to
                            // false, so the service keeps it.
                            if (!oldPlaylist.isIdentical(activity.playlist)) {
                                if (oldPlaylist.isSamePlaylist(playlist)) {
                                    int currentTrack = oldPlaylist.getCurrentIndex();

                                    // The old current index is used only when it is set and its
                                    // item matches what the service is playing. Otherwise the
                                    // service's current item is looked up in the new playlist,
                                    // first as an item and then by URI, and the index stays -1
                                    // when neither finds it.
                                    if (currentTrack == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentTrack), activity.audioService.getCurrentItem())) {
                                        currentTrack = -1;

                                        // Get new current track using Now Playing for matching.
                                        {
                                            AudioItem item = activity.audioService.getCurrentItem();

                                            if (item != null) {
                                                currentTrack = playlist.indexOf(item);

                                                if (currentTrack == -1) {
                                                    currentTrack = playlist.indexOfUri(item.getUri());
                                                }
                                            }
                                        }
                                    }

                                    // An index of -1 or one out of range leaves the new playlist's
                                    // own current index untouched.
                                    if (playlist.isValidIndex(currentTrack)) {
                                        playlist.setCurrentIndex(currentTrack);
                                    }
                                } else {
                                    replacePlaylist = false;
                                }
                            }

                            // The new playlist takes the service's playback state before the
                            // hand-over, so the service keeps the state it had.
                            if (replacePlaylist) {
                                PlaybackState state = service.getPlaybackState();
                                playlist.setPlaybackState(state);
                            }
                        }

                        if (replacePlaylist) {
                            // Each hand-over calls setPlaylist and then applyPlaylist, in that
                            // order.
                            activity.audioService.setPlaylist(playlist);

                            activity.audioService.applyPlaylist();
                        }
                    }
                }

                // Rebinds the list to the new playlist and restores the scroll position that
                // saveListState stored in the preferences.
                activity.setupListAdapter(activity.getListView());


                // Writes the loaded playlist back through the manager; the PLAYLIST_SAVED reply is
                // not acted on.
                activity.savePlaylist();

                // Repeats the hand-over whenever the service held no playlist or the same one as
                // the outgoing activity playlist, even if the merge above set replacePlaylist to
                // false.
                if (playbackUnchanged) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                activity.updateNowPlayingUi();

                // When the service is paused on this playlist, the repeating task restarts, as it
                // does for a Paused broadcast.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                        if (activity.progressUpdater != null) {
                            activity.progressUpdater.start();
                        }
                    }
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Build the playlist from the resources instead.
            activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same merge as PLAYLIST_LOADED, except that the result is not saved again and the
            // now-playing views are not refreshed here.
            boolean playbackUnchanged = false;
            AudioService playbackService = activity.audioService;

            if (playbackService != null) {
                if (playbackService.getPlaylist() == null || playbackService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    playbackUnchanged = true;
                }
            }

            RepeatMode repeat = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffle = activity.getShuffleMode();
            Playlist newPlaylist = (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);

                AudioService service = activity.audioService;

                if (service != null) {
                    Playlist playlist = activity.playlist;

                    if (service != null && playlist != null) {
                        Playlist oldPlaylist = service.getPlaylist();
                        // Stays true unless the service is playing an unrelated playlist.
                        boolean replacePlaylist = true;

                        if (oldPlaylist != null) {
                            Playlist.prepare();

                            if (!oldPlaylist.isIdentical(activity.playlist)) {
                                if (oldPlaylist.isSamePlaylist(playlist)) {
                                    int currentTrack = oldPlaylist.getCurrentIndex();

                                    if (currentTrack == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentTrack), activity.audioService.getCurrentItem())) {
                                        currentTrack = -1;

                                        // Get new current track using Now Playing for matching.
                                        {
                                            AudioItem item = activity.audioService.getCurrentItem();

                                            if (item != null) {
                                                currentTrack = playlist.indexOf(item);

                                                if (currentTrack == -1) {
                                                    currentTrack = playlist.indexOfUri(item.getUri());
                                                }
                                            }
                                        }
                                    }

                                    if (playlist.isValidIndex(currentTrack)) {
                                        playlist.setCurrentIndex(currentTrack);
                                    }
                                } else {
                                    replacePlaylist = false;
                                }
                            }

                            if (replacePlaylist) {
                                PlaybackState state = service.getPlaybackState();
                                playlist.setPlaybackState(state);
                            }
                        }

                        if (replacePlaylist) {
                            activity.audioService.setPlaylist(playlist);

                            activity.audioService.applyPlaylist();
                        }
                    }
                }

                activity.setupListAdapter(activity.getListView());

                if (playbackUnchanged) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }

            // Runs even when the broadcast carried no playlist, so any expansion reply turns the
            // refresh indicator off.
            activity.hideRefreshProgress();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("andromeda.galaxy.top.hindi.de.Radio30890.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");

            if (statusText != null) {
                // STATUS must hold an exact PlaylistStatus name or valueOf throws; only
                // ERROR_EXPANDING has an effect, ending the refresh indicator that expandPlaylist
                // started.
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
