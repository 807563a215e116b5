/*
 * Applies the results of the playlist manager service to the radio activity. A loaded or expanded
 * playlist replaces the activity's playlist, with repeat forced off and shuffle taken from
 * getPlaylistMode(). It is then pushed to the audio service and bound to the list, and a loaded
 * one is also saved back. A PLAYLIST_NOT_LOADED broadcast starts an expansion instead.
 * PLAYLIST_EXPANDED, and an ERROR whose status is ERROR_EXPANDING, hide the activity's refresh
 * progress indicator.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio30869$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio30869 activity;
  
  public Radio30869$PlaylistManagerReceiver(Radio30869 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Update the playlist being played, but only if it's the same one
      boolean sameList = false;
      // Must be decided before activity.playlist is replaced, because it compares the service's
      // playlist with the old one. A service that has no playlist yet also counts as the same
      // list. It can only be true when audioService is non-null.
      if (activity.audioService != null && (activity.audioService.getPlaylist() == null
          || activity.audioService.getPlaylist().matches(activity.playlist)))
        sameList = true;
      
      // Update the playlist with the auto playlist that we just loaded.
      RepeatMode repeatMode = RepeatMode.OFF;
      // Shuffle follows the saved preference first, while repeat is always reset to OFF.
      ShuffleMode shuffleMode = activity.getPlaylistMode();
      
      Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
      // A broadcast without a playlist extra changes nothing, and the playback UI is left as it
      // was.
      if (newPlaylist != null)
      {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(shuffleMode);
        // updateServicePlaylist may already replace and prepare the service's playlist. The
        // sameList branch below does so again when the old list was the one being played.
        activity.updateServicePlaylist(activity.playlist);
        ListView list = activity.getListView();
        // Rebinds the adapter to the new playlist and restores the saved scroll position.
        activity.setupList(list);
        activity.savePlaylist();
        
        if (sameList)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.prepare();
        }
        
        activity.refreshPlaybackUi();
        // Restarts timeUpdater when the refreshed list is the paused one, the same rule the state
        // receiver applies on a Paused broadcast.
        if (activity.audioService != null && activity.isPlayingThisPlaylist())
          if (activity.audioService.getState() == PlaybackState.Paused)
            if (activity.timeUpdater != null)
              activity.timeUpdater.start();
      }
    }
    else if ("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // No usable saved playlist exists, so the activity asks the manager to expand one from its
      // resource arrays.
      activity.expandPlaylist();
    }
    else if ("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Update the playlist being played, but only if it's the same one
      boolean sameList = false;
      if (activity.audioService != null && (activity.audioService.getPlaylist() == null
          || activity.audioService.getPlaylist().matches(activity.playlist)))
        sameList = true;
      
      // Update the playlist with the auto playlist that we just loaded.
      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = activity.getPlaylistMode();
      
      // The same replacement as for PLAYLIST_LOADED, except that the result is not saved here and
      // the playback UI is not refreshed.
      Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
      if (newPlaylist != null)
      {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(shuffleMode);
        activity.updateServicePlaylist(activity.playlist);
        ListView list = activity.getListView();
        activity.setupList(list);
        
        if (sameList)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.prepare();
        }
      }

      // Runs even when the broadcast carries no playlist, so the refresh spinner stops whenever an
      // expansion reports back.
      activity.hideRefreshProgress();
    }
    else if ("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
      // Do nothing
    }
    else if ("andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
      if (statusString != null)
      {
        PlaylistStatus status;
        // Unknown status names become null and are ignored. Only ERROR_EXPANDING has an effect: it
        // stops the refresh spinner.
        try
        {
          status = PlaylistStatus.valueOf(statusString);
        }
        catch (IllegalArgumentException e)
        {
          status = null;
        }
        if (status != null)
        switch (status)
        {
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
