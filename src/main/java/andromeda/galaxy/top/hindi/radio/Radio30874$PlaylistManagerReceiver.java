/*
 * Applies the playlist manager's answers to the Radio30874 activity. A LOAD request from
 * loadPlaylist is answered by PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter triggers
 * expandPlaylist, whose EXPAND request is answered by PLAYLIST_EXPANDED. A loaded or expanded
 * playlist replaces radio.playlist, gets repeat OFF and the stored shuffle mode, is pushed to the
 * service when the service held the old list, and refreshes the list view. Only the loaded branch
 * saves again and restarts the paused blink; the expanded branch and an ERROR with ERROR_EXPANDING
 * end the refresh spinner.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30874$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio30874 radio;

  public Radio30874$PlaylistManagerReceiver(Radio30874 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Checked against the old playlist before it is replaced; a service with no playlist counts
      // as a match and adopts the new one, and a null audioService leaves this false.
      boolean serviceIsPlayingThisPlaylist = false;
      if (radio.audioService != null) {
        serviceIsPlayingThisPlaylist =
            (radio.audioService.getPlaylist() == null) ||
                radio.audioService.getPlaylist().matches(radio.playlist);
      }

      // Repeat is always reset to OFF, while shuffle comes from getPlaylistMode, so a user's
      // shuffle choice survives a reload.
      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = radio.getPlaylistMode();

      // playlist loaded, so save playlist state
      Playlist loadedPlaylist =
          intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
      if (loadedPlaylist != null) {
        // The received object replaces the field outright; the old playlist only took part in the
        // match test above.
        radio.playlist = loadedPlaylist;

        radio.playlist.setRepeatMode(repeatMode);
        radio.playlist.setShuffleMode(shuffleMode);
        Radio30874.applyPlaylist(radio, radio.playlist);
        radio.updateList(radio.getListView());
        // Saved again with the modes and any index applyPlaylist just set.
        radio.savePlaylist();
        if (serviceIsPlayingThisPlaylist) {
          radio.audioService.setPlaylist(radio.playlist);
          radio.audioService.updatePlaylist();
        }

        // ensure progress and play pause are correct
        radio.updateNowPlaying();

        // This second test uses the new playlist; when the service is paused on it, the blink
        // restarts just as a Paused state broadcast would make it.
        if ((radio.audioService != null) &&
            radio.isPlayingThisPlaylist()) {
          // update position
          if (radio.audioService.getState() == PlaybackState.Paused) {
            if (radio.progressUpdater != null) {
              radio.progressUpdater.start();
            }
          }
        }
      }
    } else if ("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // playlist was not loaded, so expand it
      radio.expandPlaylist();
    } else if ("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // Same matching rule as the loaded branch, evaluated before the replacement.
      boolean serviceIsPlayingThisPlaylist = false;
      if (radio.audioService != null) {
        serviceIsPlayingThisPlaylist =
            (radio.audioService.getPlaylist() == null) ||
                radio.audioService.getPlaylist().matches(radio.playlist);
      }

      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = radio.getPlaylistMode();

      Playlist loadedPlaylist = intent.getParcelableExtra(
          "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
      if (loadedPlaylist != null) {
        radio.playlist = loadedPlaylist;
        radio.playlist.setRepeatMode(repeatMode);
        radio.playlist.setShuffleMode(shuffleMode);
        Radio30874.applyPlaylist(radio, radio.playlist);
        radio.updateList(radio.getListView());

        if (serviceIsPlayingThisPlaylist) {
          radio.audioService.setPlaylist(radio.playlist);
          radio.audioService.updatePlaylist();
        }
      }

      // Runs even when the PLAYLIST extra is missing, so the spinner started by expandPlaylist is
      // always turned off.
      radio.hideRefreshProgress();
    } else if (!"andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.ERROR".equals(action)) {
      // handle error
      String stateName =
          intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
      // PLAYLIST_SAVED is ruled out by the first test; for ERROR only ERROR_EXPANDING acts, ending
      // the spinner of a failed expansion, and a null STATUS is ignored.
      if (stateName != null) {
        PlaylistStatus state =
            PlaylistStatus.valueOf(stateName);
        switch (state) {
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
