/*
 * Connects Radio30901 to the playback service and brings their playlists into line. On connect it
 * stores the service, sets serviceConnected, refreshes now-playing and may start the progress
 * indicator. If the activity has a playlist, it either pushes that playlist into a service that
 * has none, or adopts the service's own instance when the two match and hands that instance to the
 * list adapter. Disconnecting only clears serviceConnected.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the playback service
final class AltPlaybackServiceConnection implements ServiceConnection 
{
    final Radio30901 radio;
    
    AltPlaybackServiceConnection(Radio30901 radio) 
	{
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) 
	{
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        
        // The time blinks at once only when the service is paused on this activity's own
        // playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() 
                && radio.audioService.getState() == PlaybackState.Paused) 
		{
            radio.progressIndicator.start();
        }
        
        if (radio.playlist != null && radio.audioService != null) 
		{
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's, then reloaded and
            // given the activity's shuffle mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) 
			{
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reloadPlaylist();
                radio.audioService.setShuffleMode(radio.getPlaylistMode());
            } 
			else 
			{
                if (radio.playlist.matches(servicePlaylist)) 
				{
                    // The activity switches to the service's object so both sides and the adapter
                    // share one instance. A service playlist that does not match is left as it is.
                    radio.playlist = servicePlaylist;
                    radio.audioService.reloadPlaylist();
                    radio.audioService.setShuffleMode(radio.getPlaylistMode());
                    radio.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) 
					{
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            radio.getPlaylistMode();
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) 
	{
        radio.serviceConnected = false;
    }
}
