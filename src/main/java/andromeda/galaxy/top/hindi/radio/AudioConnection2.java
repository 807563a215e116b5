/*
 * Handles the audio service binding for a Radio30870. On connect it stores the service, updates
 * the now-playing display and starts the position updater when this playlist is paused. It then
 * either adopts the service's matching playlist or gives the service the activity's playlist when
 * the service has none loaded.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection2 implements ServiceConnection {

	final Radio30870 radio;
	
	AudioConnection2(Radio30870 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceConnected = true;
		radio.updateNowPlaying();
		// The position updater is started only when the service is paused on this activity's
		// playlist.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.positionUpdater.start();
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist means nothing is loaded there, so the else branch
			// pushes the activity's playlist instead.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				boolean matching = radio.playlist.matches(servicePlaylist);
				if (matching) {
					// After this, the activity and the adapter use the service's instance. A
					// service playlist that does not match leaves both sides as they were.
					radio.playlist = servicePlaylist;
					radio.audioService.syncPlaylist();
					radio.audioService.setPlayerFlags(radio.getShuffleMode());
					radio.getShuffleMode();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.swapPlaylist(servicePlaylist);
					}
				}
			}
			else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setPlayerFlags(radio.getShuffleMode());
			}
			radio.getShuffleMode();
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds the old reference.
		radio.serviceConnected = false;
	}
}
