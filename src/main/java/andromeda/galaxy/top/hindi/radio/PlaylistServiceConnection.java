/*
 * Receives the audio playback service for Radio30877 and reconciles playlists on connect. It
 * stores the service, sets serviceBound, refreshes the playback UI, and resumes progress updates
 * when this playlist is paused. If the service holds a matching non-empty playlist, the activity
 * and its adapter adopt the service's instance. If the service's playlist is empty or null, the
 * service is given the activity's playlist. In both cases the service is refreshed and given the
 * activity's playlist file.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection
	implements ServiceConnection
{
	PlaylistServiceConnection(Radio30877 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		AudioService audioservice = (AudioService)((ServiceBinder)ibinder).getService();
		radio.audioService = audioservice;
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		// progressHelper starts only when the service is paused on this activity's playlist.
		if (radio.audioService != null && radio.isCurrentPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused)
			radio.progressHelper.start();
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0)
			{
				// When the service holds a non-empty playlist that does not match, nothing is
				// changed.
				if (radio.playlist.matches(playlist))
				{
					// The service's own instance is adopted, so the activity, its adapter and the
					// service share one object.
					radio.playlist = playlist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setPlaylistFile("Radio30877_playlist.json");
					PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
					if (playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			} else
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setPlaylistFile("Radio30877_playlist.json");
			}
		}
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Only the flag is cleared; audioService keeps its old reference.
		radio.serviceBound = false;
	}

	final Radio30877 radio;
}
