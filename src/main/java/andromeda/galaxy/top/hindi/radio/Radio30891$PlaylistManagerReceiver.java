/*
 * Applies the playlist manager's results to the activity: a loaded or expanded playlist replaces
 * the current one, keeps the old repeat mode and the saved shuffle mode, is synced into the
 * service and shown in the list. A missing saved copy starts an expansion, and expansion results
 * or failures hide the refresh spinner. Load, expand and save requests come from the activity's
 * loadPlaylist, expandPlaylist and savePlaylist; this receiver is registered in onStart and
 * unregistered in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio30891$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity whose playlist, list and service are updated; it is set once, in the
     * constructor.
     */
    final Radio30891 activity;

    public Radio30891$PlaylistManagerReceiver(Radio30891 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // presentation is computed from the old activity.playlist before it is replaced. It is 1
        // when the service is bound and holds no playlist, or holds one that isSameAs the old one;
        // only then is the new list handed to the service and reloaded.
        if ("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // get the current or loaded playlist

            int presentation = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) ? 1 : 0;
            // A loaded playlist's own modes are overwritten: repeat comes from the old playlist
            // (OFF if there was none) and shuffle from getPlaylistMode.
            RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            Playlist newPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                ListView listView = activity.getListView();
                activity.updateListAdapter(listView);
                // The freshly loaded list is written back to the JSON file through the manager.
                activity.savePlaylist();

                if (presentation == 1)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reload();
                }

                activity.updateProgress();

                // A service still paused on this playlist gets its frosting restarted.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    activity.startFrosting();
                }
            }
        }

        else if ("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No usable saved copy, so the track arrays are expanded from scratch; the result
            // arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }

        else if ("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // get the current or loaded playlist

            int presentation = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) ? 1 : 0;
            // Same steps as the loaded case, except no save is sent here, because the expand
            // request already asked the manager to save after expanding.
            RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaylistMode();
            Playlist newPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                ListView listView = activity.getListView();
                activity.updateListAdapter(listView);

                if (presentation == 1)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reload();
                }
            }

            // Runs even when the extra is missing, so the spinner started by expandPlaylist never
            // stays on.
            activity.hideRefreshProgress();
        }

        else if ("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }

        else if ("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // A missing status does nothing and an unknown status name returns. Of the known
            // statuses, only ERROR_EXPANDING has an effect: it hides the spinner.
            String statusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");

            if (statusText != null)
            {
                PlaylistStatus status;

                try
                {
                    status = PlaylistStatus.valueOf(statusText);
                }

                catch (IllegalArgumentException e)
                {
                    return;
                }
                
                switch (status)
                {
                    case ERROR_EXPANDING:
                    {
                        activity.hideRefreshProgress();
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }
}
