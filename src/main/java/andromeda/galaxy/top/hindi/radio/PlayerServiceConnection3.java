package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the audio service binding and reconciles the activity's playlist with the playlist the
 * service holds.
 */
final class PlayerServiceConnection3 implements ServiceConnection
{
   /**
    * Constructor
    *
    * @param radio Radio30892 instance using this connection
    */
   PlayerServiceConnection3(Radio30892 radio)
   {
      // Store target Radio30892 instance
      this.radio = radio;
   }

   /**
    * Callback for service connection established.
    *
    * @param name Component name of connected service
    * @param binder Service binder
    * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
    */
   public void onServiceConnected(ComponentName name, IBinder binder)
   {
      // Get audio service from binder
      radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      radio.serviceBound = true;
      radio.updateNowPlaying();

      // If we're playing in this activity, resume playback
      if (radio.audioService != null &&
          radio.isPlayingThisPlaylist() &&
          radio.audioService.getState() ==
          PlaybackState.Paused)
         radio.timeUpdater.start();

      // Runs only when both a playlist and a service are present.
      if (radio.playlist != null && radio.audioService != null)
      {
         // See if the service has a different playlist to copy
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // An empty or missing service playlist is replaced with this activity's playlist.
         if (servicePlaylist == null || servicePlaylist.size() == 0)
         {
            // Set the playlist to the service
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            // Set the cache key
            radio.audioService.setShuffleMode(radio.getPlaylistMode());
         }
         else if (radio.playlist.matches(servicePlaylist))
         {
            // Take over the service's playlist
            radio.playlist = servicePlaylist;

            // After matching, the activity takes over the service's instance, so both refer to one
            // object.
            radio.audioService.refresh();

            // Set the cache key
            radio.audioService.setShuffleMode(radio.getPlaylistMode());
            radio.getPlaylistMode();

            // Update the list adapter and playlist
            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            // The adapter can be null before the list is set up, in which case only the field is
            // switched.
            if (adapter != null)
            {
               adapter.setPlaylist(servicePlaylist);
            }
         }
         radio.getPlaylistMode();
      }
   }

   /**
    * Callback for service disconnected.
    *
    * @param name Component name of connected service
    * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
    */
   public void onServiceDisconnected(ComponentName name)
   {
      // Only the flag is cleared; audioService keeps its last reference.
      radio.serviceBound = false;
   }

   private final Radio30892 radio;
}
