/*
 * On connect, stores the AudioService for Radio30882, marks it bound and refreshes the playback
 * UI. It starts progressTicker if the service is paused on this playlist, then reconciles
 * playlists. Disconnect only clears serviceBound and leaves audioService set.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection
{
	final Radio30882 radio;
	
	PlayerServiceConnectionAlt(Radio30882 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService)(((ServiceBinder)service).getService());
		radio.serviceBound = true;
		
		
		radio.refreshPlaybackUi();
		
		if ( (radio.audioService != null)
			&& radio.isPlayingThisPlaylist()
			&& (radio.audioService.getState() == PlaybackState.Paused) )
		{
			radio.progressTicker.start();
		}
		
		if ( (radio.playlist != null) && (radio.audioService != null) )
		{
			Playlist currentPlaylist = radio.audioService.getPlaylist();
			// A non-empty playlist in the service that is not the same as ours is left untouched,
			// and the activity keeps its own.
			if ( (currentPlaylist != null) && (currentPlaylist.size() != 0) )
			{
				// current playlist is not empty, see if it's the same playlist we're currently using
				if ( radio.playlist.isSame(currentPlaylist) )
				{
					// same playlist, sync with current playlist
					radio.playlist = currentPlaylist;
					radio.audioService.refreshPlaylist();
										
					// The shuffle mode pushed to the service is the value getShuffleMode returns.
					radio.audioService.setShuffleMode(radio.getShuffleMode());
					
					radio.getShuffleMode();
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(currentPlaylist);
					}
				}
			}
			else
			{
				// current playlist is empty, use ours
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
