/*
 * Handles the playlist manager's broadcasts for a Radio30872 activity. A loaded or expanded
 * playlist replaces activity.playlist, gets repeat OFF and the saved shuffle mode, is synced to
 * the audio service and shown in the list. NOT_LOADED starts an expansion, and an expansion error
 * clears the refresh progress. SAVED and unknown actions do nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for event from the playlist manager:
public class Radio30872$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Radio30872 activity;

   public Radio30872$PlaylistManagerReceiver( Radio30872 context )
   {
      super();
      activity = context;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      boolean replacePlaylist;

      String action = intent.getAction();

      // Before the playlist is replaced, replacePlaylist records whether the service should take
      // the new one: the service has no playlist, or its playlist isSameAs the old activity
      // playlist. It can only become true when audioService is non-null, which is why the later
      // call at the replacement step needs no null check.
      if ( "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) )
      {
         replacePlaylist = false;
         if ( activity.audioService != null )
         {
            if ( activity.audioService.getPlaylist() == null )
               replacePlaylist = true;
            else
               replacePlaylist = activity.audioService.getPlaylist()
                  .isSameAs(activity.playlist);
         }

         // Repeat is always reset to OFF on load. Shuffle comes from getPlaylistMode, so a shuffle
         // mode the user saved wins over whatever the stored playlist carried.
         RepeatMode repeatMode = RepeatMode.OFF;
         ShuffleMode shuffleMode = activity.getPlaylistMode();

         Playlist newPlaylist =
            (Playlist)intent.getParcelableExtra(
               "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
         if ( newPlaylist != null )
         {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);

            // The order matters. The service is synced before the list is rebuilt, so rows see the
            // service's current track and playback state. The playlist is then saved back through
            // the manager.
            activity.syncServicePlaylist( activity.playlist );

            activity.populateList( activity.getListView() );

            activity.savePlaylist();

            if ( replacePlaylist )
            {
               activity.audioService.setPlaylist( activity.playlist );
               activity.audioService.updatePlaylist();
            }

            activity.updateTimeDisplay();
            // After a load while this playlist is paused, the controls animator is restarted, as
            // the Paused broadcast would do.
            if ( activity.audioService != null && activity.isPlayingThisPlaylist() )
            {
               PlaybackState state =
                  activity.audioService.getPlaybackState();
               if ( state == PlaybackState.Paused )
               {
                  if ( activity.controlsAnimator != null )
                  {
                     activity.controlsAnimator.start();
                  }
               }
            }
         }
      }
      else if ( "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
         .equals(action) )
      {
         // With no usable saved copy, the playlist is rebuilt from its sources; the reply comes
         // back as PLAYLIST_EXPANDED or ERROR.
         activity.expandPlaylist();
      }
      else if ( "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
         .equals(action) )
      {
         // Same replacement steps as the loaded case, but without savePlaylist, because
         // expandPlaylist already asks the manager to save after expanding.
         replacePlaylist = false;
         if ( activity.audioService != null )
         {
            if ( activity.audioService.getPlaylist() == null )
               replacePlaylist = true;
            else
               replacePlaylist = activity.audioService.getPlaylist()
                  .isSameAs(activity.playlist);
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         ShuffleMode shuffleMode = activity.getPlaylistMode();

         Playlist newPlaylist =
            (Playlist)intent.getParcelableExtra(
               "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
         if ( newPlaylist != null )
         {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);

            activity.syncServicePlaylist( activity.playlist );

            activity.populateList( activity.getListView() );

            if ( replacePlaylist )
            {
               activity.audioService.setPlaylist( activity.playlist );
               activity.audioService.updatePlaylist();
            }
         }

         // Progress is hidden even when the broadcast carried no playlist, so the refresh spinner
         // never stays on.
         activity.hideRefreshProgress();
      }
      else if ( !"andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)
         && "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.ERROR".equals(action) )
      {
         String statusStr =
            intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS" );
         if ( statusStr != null )
         {
            // valueOf throws IllegalArgumentException for a STATUS name that is not a
            // PlaylistStatus constant. Of the statuses, only ERROR_EXPANDING changes the screen.
            PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
            switch ( status )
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
