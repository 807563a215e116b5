package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the audio service binding and reconciles the activity's playlist with the service's
 * playlist.
 */
final class SecondPlayerServiceConnection implements ServiceConnection
{
   SecondPlayerServiceConnection(Radio30893 radio)
   {
      this.radio = radio;
   }

   /**
    * Called when service connection is established.
    * @param componentName Component name of connected service
    * @param iBinder Service binder
    * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
    * android.os.IBinder)
    */
   public void onServiceConnected(ComponentName componentName,
                                 IBinder iBinder)
   {
      // Get audio service instance from binder
      radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
      // The flag is set before the state check and the UI update that follow.
      radio.serviceBound = true;
      
      
      // Update ui controls
      radio.updatePlaybackState();

      // Check if playback was in progress before connection
      if (radio.audioService != null &&
          radio.isPlayingThisPlaylist() &&
          radio.audioService.getState() ==
          PlaybackState.Paused)
         radio.positionUpdater.start();

      // Only runs when both a playlist and a service are present.
      if (radio.playlist != null && radio.audioService != null)
      {
         // Check for existing playlist in service
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // A missing or empty service playlist is replaced by this activity's playlist.
         if (servicePlaylist == null || servicePlaylist.size() == 0)
         {
            // Transfer playlist to service
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            // Store current playlist identifier
            radio.audioService.setShuffleMode(radio.getPlaylistMode());
         }
         else if (radio.playlist.matches(servicePlaylist))
         {
            // Update to new playlist from service
            radio.playlist = servicePlaylist;

            // After matching, the activity adopts the service's instance, so both share one
            // object.
            radio.audioService.refresh();

            // Update playlist key in service
            radio.audioService.setShuffleMode(radio.getPlaylistMode());
            radio.getPlaylistMode();

            // Refresh list view with new data
            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            // The adapter may be null before the list is set up; then only the field changes.
            if (adapter != null)
            {
               adapter.setPlaylist(servicePlaylist);
            }
         }
         radio.getPlaylistMode();
      }
   }

   /**
    * Called when service connection is terminated.
    * @param componentName Component name of disconnected service
    * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
    */
   public void onServiceDisconnected(ComponentName componentName)
   {
      // Only the flag is cleared; audioService keeps its last reference.
      radio.serviceBound = false;
   }

   private final Radio30893 radio;
}
