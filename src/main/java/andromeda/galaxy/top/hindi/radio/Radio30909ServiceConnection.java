/*
 * Binds the screen to the audio service and reconciles playlists on connect. It stores the
 * service, sets serviceBound, updates the playback UI and may start progressIndicator. It then
 * either pushes the screen's playlist into an empty service or adopts the service's playlist when
 * matches agrees. On disconnect only serviceBound is cleared, and audioService keeps its last
 * reference.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio30909ServiceConnection implements ServiceConnection
{
	final Radio30909 radio;
	
	Radio30909ServiceConnection(final Radio30909 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		radio.updatePlaybackUi();

		// If the service is paused on this playlist, the time starts blinking on connect.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.progressIndicator.start();
		}

		// Nothing is reconciled when the screen has no playlist.
		if (radio.playlist != null && radio.audioService != null)
		{
			final Playlist newPlaylist = radio.audioService.getPlaylist();
			// A missing or empty playlist in the service is replaced by this screen's playlist.
			if (newPlaylist == null || newPlaylist.size() == 0)
			{
				// setPlaylist comes before refresh and setShuffleMode, so both calls act on the
				// pushed playlist.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setShuffleMode(radio.getShuffleMode());
			}
			else
			{
				// A matching service playlist is adopted so the screen and adapter share that
				// instance; a non-matching one is left in place.
				if (radio.playlist.matches(newPlaylist))
				{
					radio.playlist = newPlaylist;
					radio.audioService.refresh();
					radio.audioService.setShuffleMode(radio.getShuffleMode());
					radio.getShuffleMode();

					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					// A null adapter is skipped. When one is set, it is given the same instance
					// the screen now holds.
					if (adapter != null) adapter.setPlaylist(newPlaylist);
				}
			}
			radio.getShuffleMode();
		}
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		radio.serviceBound = false;
	}
}
