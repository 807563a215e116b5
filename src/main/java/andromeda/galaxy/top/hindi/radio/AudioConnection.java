/*
 * Handles the audio service binding for a Radio30869. On connect it stores the service, refreshes
 * the playback UI and starts the time updater when this playlist is paused. It then reconciles
 * playlists: it adopts the service's copy when that copy matches, or hands the activity's own
 * playlist over when the service holds none.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {

	final Radio30869 radio;
	
	AudioConnection(Radio30869 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.refreshPlaybackUi();
		// The time updater is started only when the service is paused on this activity's playlist.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.timeUpdater.start();
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist means nothing is loaded there, so the else branch
			// pushes the activity's playlist to the service.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				boolean matching = radio.playlist.matches(servicePlaylist);
				if (matching) {
					// Swapping the reference makes the activity and the adapter share the
					// service's instance. A service playlist that does not match is left
					// untouched.
					radio.playlist = servicePlaylist;
					radio.audioService.syncPlaylist();
					radio.audioService.setPlayerFlags(radio.getPlaylistMode());
					radio.getPlaylistMode();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.swapPlaylist(servicePlaylist);
					}
				}
			}
			else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setPlayerFlags(radio.getPlaylistMode());
			}
			radio.getPlaylistMode();
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps the old reference.
		radio.serviceBound = false;
	}
}
