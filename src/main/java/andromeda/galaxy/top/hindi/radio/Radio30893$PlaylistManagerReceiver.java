package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from the playlist manager to the activity: loaded, not loaded, expanded, saved
 * and errors.
 */
public class Radio30893$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio30893 activity;

  public Radio30893$PlaylistManagerReceiver(Radio30893 _activity) {
    activity = _activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Gets the broadcast action.
    String action = intent.getAction();

    if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // True when the audio service has no playlist or one with the same tracks.
      boolean isThisPlaylistPlaying = activity.audioService != null &&
              (activity.audioService.getPlaylist() == null ||
                      activity.audioService.getPlaylist().hasSameTracks(activity.playlist));

      RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
      ShuffleMode shuffleMode =  activity.getPlaylistMode();

      Playlist loadedPlaylist = intent.getParcelableExtra(
              "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
      if (loadedPlaylist != null) {
        // Replaces this Activity's playlist with the loaded playlist.
        activity.playlist = loadedPlaylist;
        // A loaded playlist always gets repeat OFF and the activity's shuffle mode, whatever was
        // saved with it.
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(shuffleMode);
        activity.applyPlaylist(activity.playlist);

        // Sets up the ListView with the playlist adapter.
        activity.setupList(activity.getListView());

        // Saves the playlist through the playlist manager.
        activity.savePlaylist();

        if (isThisPlaylistPlaying) {
          // Reapplies the playlist to the audio service.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reloadPlaylist();
        }

        // Updates the button displays.
        activity.updatePlaybackState();
        if (activity.audioService != null &&
                activity.isPlayingThisPlaylist() &&
                activity.audioService.getState() ==
                PlaybackState.Paused) {
          // A paused player needs the indicator started again after the list is rebuilt.
          if (activity.positionUpdater != null) {
            activity.positionUpdater.start();
          }
        }
      }
    } else if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
      // The saved playlist could not be loaded, so expand the track list.
      activity.expandPlaylist();
    } else if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
      // See comments on previous case.
      boolean isThisPlaylistPlaying = activity.audioService != null &&
              (activity.audioService.getPlaylist() == null ||
                      activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
      RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
      ShuffleMode shuffleMode = activity.getPlaylistMode();

      Playlist loadedPlaylist = intent.getParcelableExtra(
              "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
      if (loadedPlaylist != null) {
        // Replaces this Activity's playlist with the expanded playlist.
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(shuffleMode);
        activity.applyPlaylist(activity.playlist);

        // Sets up the ListView with the playlist adapter.
        activity.setupList(activity.getListView());

        if (isThisPlaylistPlaying) {
          // Reapplies the playlist to the audio service.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reloadPlaylist();
        }
      }

      // Turns off the refresh progress.
      activity.hideRefreshProgress();
    } else if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
    } else if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.ERROR".equals(action)) {
      String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the refresh
        // progress.
        PlaylistStatus expandStatus = PlaylistStatus.valueOf(status);

        switch (expandStatus) {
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
