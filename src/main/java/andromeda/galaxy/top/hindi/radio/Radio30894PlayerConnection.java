/*
 * Service connection that attaches the activity to the audio service and reconciles their
 * playlists. On connect it stores the service and refreshes the now-playing display. It resumes a
 * paused service whose playlist the activity is playing, then hands over the activity's playlist
 * if the service has none or an empty one. On disconnect only serviceBound is cleared, and
 * audioService keeps its last value.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio30894PlayerConnection implements ServiceConnection
{
	final Radio30894 radio;
	
	Radio30894PlayerConnection(Radio30894 r)
	{
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{ 
		radio.audioService = (AudioService)((ServiceBinder)service).getService();						
		radio.serviceBound = true;							
		
		radio.updateNowPlaying();
		
		if (radio.audioService != null)
		{
			if (radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlaybackState.Paused)
				radio.playbackController.start();						
		}
		
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			
			if (playlist == null || playlist.size() == 0)
			{				
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setPlaylistMode(radio.getPlaylistMode());
			}
			else
			{
				// On a match the activity switches to the service's own playlist object and points
				// the list adapter at it, so both work on one instance; a non-matching service
				// playlist is left untouched.
				if (radio.playlist.matches(playlist))
				{
					radio.playlist = playlist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setPlaylistMode(radio.getPlaylistMode());
					radio.getPlaylistMode();
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(playlist);
					}
				}
			}
			radio.getPlaylistMode();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
	}
}
