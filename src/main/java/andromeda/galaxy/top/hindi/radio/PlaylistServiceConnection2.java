/*
 * Connects one Radio30891 screen to the audio service. On connect it stores the service, marks it
 * bound, refreshes progress and then reconciles the two playlists. When this screen's playlist
 * plays but is paused, it starts frostingHelper. On disconnect it only clears serviceBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Audio service connection
final class PlaylistServiceConnection2 implements ServiceConnection {

	PlaylistServiceConnection2(Radio30891 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		// Runs after audioService is assigned, so the progress display reads from the new service.
		radio.updateProgress();
		// frostingHelper starts only when this screen's playlist is the one loaded and the service
		// reports Paused.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.frostingHelper.start();
		// Sync the playlist between the activity and the service
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist is filled from the activity's playlist. A non-empty
			// playlist that does not match is left untouched.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// On a match, the activity adopts the service's playlist object, so both sides and
				// the adapter share one instance.
				if (radio.playlist.matches(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.reload();
					// The shuffle mode is applied after reload(), taken from the activity's
					// getPlaylistMode().
					radio.audioService.setShuffleMode(radio.getPlaylistMode());
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			} else {
				// Here the service takes the activity's instance, so both sides again share one
				// playlist object.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reload();
				radio.audioService.setShuffleMode(radio.getPlaylistMode());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}

	private final Radio30891 radio;
}
