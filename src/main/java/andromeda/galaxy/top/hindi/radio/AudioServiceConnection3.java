/*
 * Binds Radio30871 to the audio service and reconciles its playlist with the service's. On connect
 * it stores the service, sets serviceBound and refreshes the now-playing display. If the service
 * already holds a non-empty list that does not differ from the local one, the local field switches
 * to the service's object. If the service has no list, the local one is pushed to it. On
 * disconnect only serviceBound is cleared, so audioService keeps its last reference.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
	final Radio30871 radio;

	AudioServiceConnection3(Radio30871 r)
	{
		this.radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.radio.serviceBound = true;
		this.radio.updateNowPlaying();
		// playbackIndicator starts only when the service is paused on the radio's own playlist.
		if (this.radio.audioService != null && this.radio.isPlayingOwnPlaylist())
			if (this.radio.audioService.getState() == PlaybackState.Paused)
				this.radio.playbackIndicator.start();
		if (this.radio.playlist != null && this.radio.audioService != null)
		{
			Playlist incoming = this.radio.audioService.getPlaylist();
			// An empty service list counts as no list, so the local playlist replaces it.
			if (incoming != null && incoming.size() != 0)
			{
				// Service has an active playlist
				if (!this.radio.playlist.differsFrom(incoming))
				{
					// Same tracks: adopt the service's list
					this.radio.playlist = incoming;
					// After adopting the service's list, it is refreshed and given the current
					// shuffle mode.
					this.radio.audioService.refreshPlaylist();
					AudioService svc = this.radio.audioService;
					svc.setPlaybackOption(this.radio.getShuffleMode());
					this.radio.getShuffleMode();
					PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
					// The adapter is retargeted only if one is already set.
					if (adapter != null)
						adapter.setPlaylist(incoming);
				}
			} else
			{
				// Service has no playlist, assign ours
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refreshPlaylist();
				AudioService svc = this.radio.audioService;
				svc.setPlaybackOption(this.radio.getShuffleMode());
			}
			this.radio.getShuffleMode();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.radio.serviceBound = false;
	}
}
