/*
 * Connects the Radio30905 screen to the audio service. On connect it stores the service, refreshes
 * the progress display and reconciles the two playlists. The screen's playlist is pushed into a
 * service that has none. A matching playlist already held by the service replaces the screen's
 * copy and is given to the list adapter. Disconnect only lowers serviceBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio30905AudioServiceConnection implements ServiceConnection
{
	final Radio30905 radio;
	
	Radio30905AudioServiceConnection(final Radio30905 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioService, or these casts
		// throw ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		radio.updateProgress();

		// If the service is paused on this playlist, the time starts blinking on connect.
		if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.progressDelayer.start();
		}

		if (radio.playlist != null && radio.audioService != null)
		{
			final Playlist newPlaylist = radio.audioService.getPlaylist();
			// A missing or empty playlist in the service is replaced by this screen's playlist.
			if (newPlaylist == null || newPlaylist.size() == 0)
			{
				// setPlaylist runs first, so refresh and the shuffle mode then act on the newly
				// set playlist.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setShuffleMode(radio.getPlaylistMode());
			}
			else
			{
				// A matching service playlist is adopted so the screen and adapter share that
				// instance; a non-matching one is left in place.
				if (radio.playlist.matches(newPlaylist))
				{
					radio.playlist = newPlaylist;
					radio.audioService.refresh();
					radio.audioService.setShuffleMode(radio.getPlaylistMode());

					// The list adapter must be a PlaylistAdapter for this cast; a null adapter is
					// skipped.
					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) adapter.setPlaylist(newPlaylist);
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		radio.serviceBound = false;
	}
}
