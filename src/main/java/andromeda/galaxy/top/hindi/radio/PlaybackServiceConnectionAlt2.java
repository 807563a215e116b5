/*
 * On binding, keeps the playback service, marks it bound, refreshes the now-playing UI and starts
 * the progress updater if this playlist is paused. A matching non-empty service playlist replaces
 * the activity's and is set on the adapter; a null or empty one is replaced by the activity's
 * playlist. Disconnection clears only the bound flag.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio playback service.
 */
final class PlaybackServiceConnectionAlt2 implements ServiceConnection
{
	/**
	 * Reference to main activity.
	 */
	final Radio30890 radio;
	
	PlaybackServiceConnectionAlt2(final Radio30890 radio)
	{
		super();
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(final ComponentName cn, 
		final IBinder service)
	{
		this.radio.audioService = (AudioService)
			((ServiceBinder)service).getService();
		this.radio.serviceBound = true;
		this.radio.updateNowPlayingUi();
		if ((this.radio.audioService != null) &&
			this.radio.isPlayingThisPlaylist())
		{
			if (this.radio.audioService.getState() == 
				PlaybackState.Paused)
			{
				this.radio.progressUpdater.start();
			}
		}
		if ((this.radio.playlist != null) &&
			(this.radio.audioService != null))
		{
			final Playlist liveList = this.radio.audioService.getPlaylist();
			// A non-empty service list that does not match is left alone, and neither list is
			// pushed or adopted.
			if ((liveList != null) && 
				(liveList.size() != 0))
			{
				if (this.radio.playlist.matches(liveList)
					== true)
				{
					// The activity takes the service's own list object, so both refer to the same
					// playlist.
					this.radio.playlist = liveList;
					this.radio.audioService.prepare();
					this.radio.audioService.setShuffleMode(
						this.radio.getShuffleMode());
					this.radio.getShuffleMode();
					final PlaylistAdapter adapter = 
						(PlaylistAdapter)
						this.radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(liveList);
					}
				}
			}
			else
			{
				this.radio.audioService.setPlaylist(
					this.radio.playlist);
				this.radio.audioService.prepare();
				this.radio.audioService.setShuffleMode(
					this.radio.getShuffleMode());
			}
			this.radio.getShuffleMode();
		}
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName cn)
	{
		this.radio.serviceBound = false;
	}
}
