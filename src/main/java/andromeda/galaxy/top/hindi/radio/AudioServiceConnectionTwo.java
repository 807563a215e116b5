/*
 * Connects Radio30904 to the audio service. On connect it stores the service, sets serviceBound
 * and refreshes the now-playing display. It starts blinking when the activity is playing a
 * playlist that the service reports as paused. A non-empty service playlist with the same items
 * then replaces the activity's own and goes to the list adapter, while a null or empty one is
 * replaced by the activity's list. Both paths refresh the service and pass it the shuffle mode.
 * Disconnect only clears serviceBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionTwo implements ServiceConnection {
  final Radio30904 radio;

  AudioServiceConnectionTwo(final Radio30904 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    radio.audioService = (AudioService)((ServiceBinder)service).getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();
    
    if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
      radio.startBlinking();
    }

    if (radio.playlist != null && radio.audioService != null) {
      final Playlist audioServicePlaylist = radio.audioService.getPlaylist();
      // A non-empty service list whose items differ leaves both playlists unchanged.
      if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
        // If the audio service already has a playlist, adopt it when it matches our list
        if (radio.playlist.hasSameItems(audioServicePlaylist)) {
          radio.playlist = audioServicePlaylist;
          radio.audioService.refreshPlaylist();
          radio.audioService.setShuffleMode(radio.getShuffleMode());
          radio.getShuffleMode();
          final PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(audioServicePlaylist);
          }
        }
      }
      else {
        // If the audio service has no playlist then hand it the current playlist
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setShuffleMode(radio.getShuffleMode());
      }
      
      radio.getShuffleMode();
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceBound = false;
  }
}
