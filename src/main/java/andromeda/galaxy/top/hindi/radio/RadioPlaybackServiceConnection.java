/*
 * Connects Radio30884 to the playback service once bound. It stores the service, refreshes
 * now-playing, and starts blinking through Radio30884.startBlinking when this playlist is paused
 * in the service. It then aligns the activity's playlist with the service's. Disconnect only
 * clears serviceBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackServiceConnection implements ServiceConnection {
	final Radio30884 radio;

	RadioPlaybackServiceConnection(Radio30884 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.radio.serviceBound = true;
		this.radio.updateNowPlaying();
		// Blinking starts only if the service exists, the playlist is active in it and its state
		// is Paused.
		if (!(this.radio.audioService == null || !this.radio.isPlaylistActive() || this.radio.audioService.getState() != PlaybackState.Paused)) {
			Radio30884.startBlinking(this.radio);
		}
		if (!(this.radio.playlist == null || this.radio.audioService == null)) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// A missing or empty service playlist takes the activity's; if both hold the same tracks,
			// the service's playlist wins and the list adapter is pointed at it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.onPlaylistChanged();
				this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
			} else if (!this.radio.playlist.differsFrom(servicePlaylist)) {
				// From here, activity and service hold the same Playlist instance, so edits
				// through either show up in both.
				this.radio.playlist = servicePlaylist;
				this.radio.audioService.onPlaylistChanged();
				this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
				this.radio.getPlaylistMode();
				PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			this.radio.getPlaylistMode();
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		// audioService stays assigned; only serviceBound becomes false.
		this.radio.serviceBound = false;
	}
}
