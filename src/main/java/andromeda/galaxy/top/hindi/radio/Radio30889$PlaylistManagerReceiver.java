/*
 * Reacts to results from Radio30889_PlaylistManager. A loaded or expanded playlist replaces the
 * activity's list, a missing saved list triggers an expansion, and an expansion error hides the
 * refresh spinner. For a new list it keeps the user's repeat and shuffle modes, hands the list to
 * the audio service and rebinds the list view; after a load it also saves the list back. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30889$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio30889 radio;

    public Radio30889$PlaylistManagerReceiver(Radio30889 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This is decided before radio.playlist is replaced, because afterwards the comparison
            // would be made against the new list. A service holding no playlist counts as playing
            // this one, so the service adopts the new list.
            boolean isPlayingThisPlaylist = false;
            if (radio.audioService != null
                    && (radio.audioService.getPlaylist() == null 
                        || radio.audioService.getPlaylist().isSameList(radio.playlist)))
            {
                isPlayingThisPlaylist = true;
            }
            // The parcelled list carries its own modes. The old list's repeat mode (OFF when there
            // was no list) and the shuffle mode from getShuffleMode are copied onto it.
            RepeatMode mode = (radio.playlist != null) ? radio.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffleMode = radio.getShuffleMode();
            Playlist list = (Playlist) intent
                    .getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (list != null)
            {
                radio.playlist = list;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setShuffleMode(shuffleMode);
                // Order matters here. The service gets the list first, so the service's current
                // track index is carried into it. Only then is the adapter bound and the list
                // written back through the manager.
                radio.syncServicePlaylist(radio.playlist);
                radio.bindList(radio.getListView());
                radio.savePlaylist();
                if (isPlayingThisPlaylist)
                {
                    // audioService is non-null here, because isPlayingThisPlaylist was set only
                    // when it was.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncState();
                }
                radio.updateProgress();
                // After the refresh, a paused service restarts the progress indicator task, as the
                // Paused state broadcast does.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() 
                    && radio.audioService.getState() == PlaybackState.Paused)
                {
                    if (radio.progressIndicator != null)
                    {
                        radio.progressIndicator.start();
                    }
                }
            }
        }
        else if ("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            // No usable saved list was loaded, so a fresh one is requested from the resource
            // arrays.
            radio.expandPlaylist();
        }
        else if ("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean isPlayingThisPlaylist = false;
            if (radio.audioService != null
                    && (radio.audioService.getPlaylist() == null 
                        || radio.audioService.getPlaylist().isSameList(radio.playlist)))
            {
                isPlayingThisPlaylist = true;
            }
            RepeatMode mode = (radio.playlist != null) ? radio.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffleMode = radio.getShuffleMode();
            Playlist list = (Playlist) intent
                    .getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (list != null)
            {
                radio.playlist = list;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setShuffleMode(shuffleMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.bindList(radio.getListView());
                if (isPlayingThisPlaylist)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncState();
                }
            }
            // The spinner is hidden even when the broadcast carries no playlist. Unlike a load,
            // nothing is saved from here; expandPlaylist already asks the manager to save after
            // expanding.
            radio.hideRefreshProgress();
        }
        else if (!"andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                        
                    default:
                        break;
                }
            }
        }
    }
}
