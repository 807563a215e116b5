/*
 * Applies the playlist manager service's results to the radio activity. LOADED and EXPANDED
 * broadcasts carry a parcelled Playlist. It replaces activity.playlist, gets repeat OFF and the
 * current shuffle mode, is handed to the audio service through applyPlaylist, and rebinds the
 * list. LOADED also saves the playlist and may restart the repeating task. NOT_LOADED triggers an
 * expansion, and EXPANDED or an ERROR_EXPANDING status hides the refresh spinner that
 * expandPlaylist shows.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30878$PlaylistManagerReceiver extends BroadcastReceiver {

  final Radio30878 activity;

  public Radio30878$PlaylistManagerReceiver(Radio30878 audioActivity) {
    this.activity = audioActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String intentAction = intent.getAction();

    if (Radio30878.PLAYLIST_MANAGER_PLAYLIST_LOADED.equals(intentAction)) {
      // updateService is decided before activity.playlist is replaced. It is true when the service
      // has no playlist or still holds the old one, so the service is only switched when it was
      // not busy with a different list.
      boolean updateService = false;

      if (activity.audioService != null) {
        Playlist current = activity.audioService.getPlaylist();
        if (current == null || current.isSameAs(activity.playlist)) updateService = true;
      }

      RepeatMode repeat = RepeatMode.OFF;
      // currentPlaylistMode prefers the saved PLAYLIST_MODE preference, so a shuffle choice
      // survives the reload.
      ShuffleMode shuffle = activity.currentPlaylistMode();

      Playlist loadedPlaylist =
          intent.getParcelableExtra(
              "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

      if (loadedPlaylist != null) {
        // A broadcast without the PLAYLIST extra changes nothing in this branch.
        activity.playlist = loadedPlaylist;

        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setShuffleMode(shuffle);

        activity.applyPlaylist(activity.playlist);

        activity.bindListAdapter(activity.getListView());

        // Save the playlist locally
        activity.savePlaylist();

        // audioService is non-null here because updateService can only become true inside the null
        // check above.
        if (updateService) {
          // Update the audioService for this playlist
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }

        activity.updateProgress();

        // If the service is paused on this playlist, the repeating task is restarted, matching
        // what the Paused state broadcast does.
        if (activity.audioService != null
            && activity.isPlayingThisPlaylist()
            && activity.audioService.getState() == PlaybackState.Paused) {
          if (activity.scrollHelper != null) activity.scrollHelper.start();
        }
      }
    } else if (Radio30878.PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED.equals(intentAction)) {
      // Try to expand the playlist...
      activity.expandPlaylist();
    } else if (Radio30878.PLAYLIST_MANAGER_PLAYLIST_EXPANDED.equals(intentAction)) {
      // Same steps as LOADED except that the playlist is not saved here (the expand request
      // already carries SAVE_AFTER_EXPANDING) and the progress is not refreshed.
      boolean updateService = false;

      if (activity.audioService != null) {
        Playlist current = activity.audioService.getPlaylist();
        if (current == null || current.isSameAs(activity.playlist)) updateService = true;
      }

      RepeatMode repeat = RepeatMode.OFF;
      ShuffleMode shuffle = activity.currentPlaylistMode();

      Playlist loadedPlaylist =
          intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;

        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setShuffleMode(shuffle);

        activity.applyPlaylist(activity.playlist);

        activity.bindListAdapter(activity.getListView());

        if (updateService) {
          // Update the audioService for this playlist
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
      }

      // The spinner is hidden even when the broadcast carries no playlist.
      activity.hideRefreshProgress();
    } else if (Radio30878.PLAYLIST_MANAGER_PLAYLIST_SAVED.equals(intentAction)) {
    } else if (Radio30878.PLAYLIST_MANAGER_ERROR.equals(intentAction)) {
      String statusString =
          intent.getStringExtra(
              "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
      PlaylistStatus status;

      if (statusString != null) {
        // The STATUS extra must spell a PlaylistStatus constant or valueOf throws. Only
        // ERROR_EXPANDING has an effect.
        status = PlaylistStatus.valueOf(statusString);

        switch (status) {
          case ERROR_EXPANDING:
            // Remove the progress indicator
            activity.hideRefreshProgress();

            break;

          default:
            break;
        }
      }
    }
  }
}
