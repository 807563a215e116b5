package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Receives playlist manager results. Loaded and expanded playlists replace activity.playlist and
 * are offered to the service.
 */
public class Radio30905$PlaylistManagerReceiver extends BroadcastReceiver
{

  /*
   * Instance variables.
   */

  final Radio30905 activity;

  /**
   * Constructor.
   *
   * @param radio The Radio30905 activity.
   */

  public Radio30905$PlaylistManagerReceiver(Radio30905 radio)
  {
    activity = radio;
  }

  /**
   * Gets intents broadcast by the PlaylistManager when a playlist is loaded,
   * not loaded, saved or expanded, or when an error occurs.
   *
   * @param context The Context.
   * @param intent  The Intent from PlaylistManager.
   */

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Get intent action.
    String action = intent.getAction();
    // replacingPlaylist is computed before activity.playlist is replaced, so it compares against
    // the old playlist.
    if ("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Get whether or not we'll need to update the playing list.
      boolean replacingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // Repeat is reset to OFF on every load, while shuffle comes from getPlaylistMode.
      RepeatMode repeat = RepeatMode.OFF;
      ShuffleMode shuffle = activity.getPlaylistMode();
      Playlist newPlaylistFile = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
      if (newPlaylistFile != null) {
        // Update activity playlist.
        activity.playlist = newPlaylistFile;
        // Set its repeat and playlist modes to match ours.
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setShuffleMode(shuffle);
        // Tell service about the new playlist.
        Radio30905.applyPlaylist(activity, activity.playlist);
        // Restore the list view.
        ListView listView = activity.getListView();
        activity.restoreListPosition(listView);
        // Save the playlist.
        activity.savePlaylist();
        // applyPlaylist leaves the service alone for a different playlist. The service gets the
        // new list here only if it had none or held the old one.
        if (replacingPlaylist) {
          // Give playlist to service.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshState();
        }
        // Update playback info display.
        activity.updateProgress();
        // If paused, start the blinking.
        if (activity.audioService != null && activity.isPlaylistPlaying()) {
          // When the service holds this playlist and is paused, the time blinks.
          if (activity.audioService.getState() == PlaybackState.Paused) {
            if (activity.progressDelayer != null) {
              activity.progressDelayer.start();
            }
          }
        }
      }
    } else if ("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // Expand the built-in playlist instead.
      activity.expandPlaylist();
    } else if ("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // Get whether or not we'll need to update the playing list.
      boolean replacingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      RepeatMode repeat = RepeatMode.OFF;
      ShuffleMode shuffle = activity.getPlaylistMode();
      Playlist newPlaylistFile = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
      if (newPlaylistFile != null) {
        // Update activity playlist.
        activity.playlist = newPlaylistFile;
        // Set its repeat and playlist modes to match ours.
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setShuffleMode(shuffle);
        // Tell service about the new playlist.
        Radio30905.applyPlaylist(activity, activity.playlist);
        // Restore the list view.
        ListView listView = activity.getListView();
        activity.restoreListPosition(listView);
        if (replacingPlaylist) {
          // Give playlist to service.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshState();
        }
      }
      // Report refreshing complete.
      activity.hideRefreshProgress();
    } else if (!"andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.ERROR".equals(action)) {
      // Get status.
      String statusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
      // Only ERROR_EXPANDING clears the throbber; unknown status names are dropped.
      if (statusText != null) {
        PlaylistStatus status;
        try {
          status = PlaylistStatus.valueOf(statusText);
        } catch (IllegalArgumentException e) {
          return;
        }
        switch (status) {
          case ERROR_EXPANDING:
            // Stop showing refresh as in progress.
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
