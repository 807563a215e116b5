/*
 * Binds the Radio30868 screen to the audio service. On connect it stores the service, marks it
 * bound, refreshes the now-playing view, starts the player controls when paused on this playlist,
 * and reconciles the two playlists. On disconnect it only clears the bound flag.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
   final Radio30868 radio;

   AudioServiceConnection2(Radio30868 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      this.radio.updateNowPlaying();
      // The blinking time starts only when the service is paused on this same playlist.
      if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         this.radio.playerControls.start();
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // When the screen's playlist matches the service's non-empty one, the service's
            // instance replaces the local one, so both share it, and the list adapter is switched
            // to it.
            if(this.radio.playlist.matches(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.reload();
               AudioService service = this.radio.audioService;
               service.setMode(this.radio.currentShuffleMode());
               this.radio.currentShuffleMode();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // If the service holds no playlist or an empty one, the screen's playlist is pushed to
            // the service, reloaded, and given the current shuffle mode.
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.reload();
            AudioService service = this.radio.audioService;
            service.setMode(this.radio.currentShuffleMode());
         }

         this.radio.currentShuffleMode();
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceBound = false;
   }
}
