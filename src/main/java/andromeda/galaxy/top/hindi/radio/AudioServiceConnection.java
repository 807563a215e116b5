/*
 * Connects the activity to the playback service. On connect it stores the service, marks it bound
 * and refreshes the playback controls. It then reconciles the activity's playlist with the one the
 * service holds. On disconnect only serviceBound is cleared, so audioService keeps its last
 * reference.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	final Radio30918 radio;

	AudioServiceConnection(Radio30918 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder must be a ServiceBinder whose service is an AudioService; any other binder
		// throws ClassCastException at these casts.
		this.radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		this.radio.serviceBound = true;
		this.radio.refreshPlaybackUi();
		if(this.radio.audioService != null)
		{
			if(this.radio.isPlayingCurrentPlaylist())
			{
				PlaybackState state = this.radio.audioService.getPlayerState();
				// delayedVisibility is started only when the service is paused on this activity's
				// own playlist; playing or stopped states leave it untouched.
				if(state == PlaybackState.Paused)
				{
					this.radio.delayedVisibility.start();
				}
			}
		}
		if((this.radio.playlist != null) && (this.radio.audioService != null))
		{
			Playlist freshPlaylist = this.radio.audioService.getPlaylist();
			// A non-empty service playlist that matches the local one replaces it, and the adapter
			// is pointed at it; another station's playlist leaves this one in place.
			if((freshPlaylist != null) && (freshPlaylist.size() != 0))
			{
				if(this.radio.playlist.matches(freshPlaylist))
				{
					this.radio.playlist = freshPlaylist;
					this.radio.audioService.commitPlaylist();
					this.radio.audioService.setShuffleMode(this.radio.getPlaylistMode());
					this.radio.getPlaylistMode();
					PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
					if(adapter != null)
					{
						adapter.setPlaylist(freshPlaylist);
					}
				}
			}
			else
			{
				// An absent or empty service playlist is filled from the local one, committed, and
				// given the activity's current shuffle mode.
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.commitPlaylist();
				this.radio.audioService.setShuffleMode(this.radio.getPlaylistMode());
			}
			this.radio.getPlaylistMode();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{		
		this.radio.serviceBound = false;
	}
}
