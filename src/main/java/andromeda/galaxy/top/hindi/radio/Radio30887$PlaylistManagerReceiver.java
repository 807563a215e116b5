package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  Receives playlist status messages from PlaylistManager service.
 */
public class Radio30887$PlaylistManagerReceiver extends BroadcastReceiver
{
   /**
    * Registered in onStart and unregistered in onStop; an answer that arrives while the screen is
    * stopped is not seen here.
    */
   final Radio30887 activity;

   public Radio30887$PlaylistManagerReceiver(final Radio30887 theActivity)
   {
      super();
      activity = theActivity;
   }

   @SuppressWarnings("incomplete-switch")
   @Override
   public void onReceive(Context context, Intent intent)
   {
      boolean      playingThis;
      Playlist     playlist;
      final Radio30887 radio = activity;

      String action = intent.getAction();
      // playingThis is worked out before radio.playlist is replaced, so it compares the service
      // with the old playlist. A service with no playlist counts as playing this one.
      if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // Is the service playing from our playlist (or from none)?
         playingThis = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist()
                               .isSamePlaylist(activity.playlist));

         // The loaded playlist always gets repeat OFF and the screen's current shuffle order,
         // whatever the file held.
         RepeatMode repeatMode = Radio30887.defaultRepeatMode();
         ShuffleMode shuffleMode = radio.getPlayOrder();

         playlist = (Playlist)intent.getParcelableExtra(
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
         if (playlist != null)
         {
            radio.playlist = playlist;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setShuffleMode(shuffleMode);

            // syncPlaylist sets the playing track on the new playlist before the adapter is given
            // it.
            Radio30887.syncPlaylist(radio, radio.playlist);
            Radio30887.accessRestoreListPosition(radio, radio.getListView());
            // Only the loaded branch writes the file back; an expansion was already saved by the
            // manager.
            radio.savePlaylist();

            // If we got an updated playlist and if we're playing from it,
            // update AudioService to point to the new one.
            if (playingThis)
            {
               radio.audioService.setPlaylist(radio.playlist);
               radio.audioService.syncState();
            }

            Radio30887.isLocalAudio();
            Radio30887.isRadio();

            radio.refreshPlaybackUi();

            // See if we need to adjust playing state.
            AudioService audioService = radio.audioService;
            // A paused service keeps the progress indicator stopped.
            if (audioService != null && radio.isPlayingThisPlaylist())
            {
               if (audioService.getState() == PlaybackState.Paused)
                  Radio30887.stopProgressIndicator(radio);
            }

            Radio30887.usesAudioCache();
         }
      }
      else if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                  .equals(action))
      {
         // No saved playlist yet: expand one instead.
         activity.expandPlaylist();
      }
      else if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                  .equals(action))
      {
         // Is the service playing from our playlist (or from none)?
         playingThis = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist()
                               .isSamePlaylist(activity.playlist));

         RepeatMode repeatMode = Radio30887.defaultRepeatMode();
         ShuffleMode shuffleMode = radio.getPlayOrder();

         playlist = (Playlist)intent.getParcelableExtra(
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
         if (playlist != null)
         {
            radio.playlist = playlist;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setShuffleMode(shuffleMode);

            Radio30887.syncPlaylist(radio, radio.playlist);
            Radio30887.accessRestoreListPosition(radio, radio.getListView());

            // If we got an updated playlist and if we're playing from it,
            // update AudioService to point to the new one.
            if (playingThis)
            {
               radio.audioService.setPlaylist(radio.playlist);
               radio.audioService.syncState();
            }

            Radio30887.usesAudioCache();
         }

         // The spinner is hidden even when the broadcast carries no playlist.
         radio.hideRefreshing();
      }
      else if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_SAVED"
                  .equals(action))
      {
         // Nothing to do here.
      }
      else if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.ERROR".equals(action))
      {
         // Stop the refresh progress if expanding failed.
         String statusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
         if (statusText != null)
         {
            // An unknown status name makes valueOf throw. Statuses other than ERROR_EXPANDING
            // leave the spinner as it is.
            PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            switch (status)
            {
               case ERROR_EXPANDING:
                  radio.hideRefreshing();
               break;
            }
         }
      }
   }
}
