/*
 * Binds Radio30885 to AudioService, refreshes the playback UI and reconciles the two playlists. If
 * the service already holds a nonempty playlist with the same content, the activity adopts the
 * service's instance and the list adapter is pointed at it. If the service's playlist is null or
 * empty, the activity's playlist is pushed in. In both cases the service reloads and takes the
 * activity's playlist mode.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {

	final Radio30885 radio;

	PlaybackServiceConnection4(Radio30885 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.radio.serviceBound = true;
		this.radio.updatePlaybackUi();
		if (this.radio.audioService != null) {
			// a paused service is resumed on bind only when the service holds this playlist
			if (this.radio.isServicePlayingPlaylist()) {
				if (this.radio.audioService.getState() == PlaybackState.Paused) {
					this.radio.timeUpdater.start();
				}
			}

			if (this.radio.playlist != null && this.radio.audioService != null) {
				Playlist playlist = this.radio.audioService.getPlaylist();
				if (playlist != null && playlist.size() != 0) {
					// When the content differs, neither playlist is replaced and the service keeps
					// its own.
					if (this.radio.playlist.hasSameContent(playlist)) {
						this.radio.playlist = playlist;
						this.radio.audioService.reloadPlaylist();
						this.radio.audioService.setMode(this.radio.getPlaylistMode());
						this.radio.getPlaylistMode();
						final PlaylistAdapter radioList = (PlaylistAdapter) this.radio
								.getListAdapter();
						if (radioList != null) {
							radioList.setPlaylist(playlist);
						}

					}
				} else {
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.reloadPlaylist();
					this.radio.audioService.setMode(this.radio.getPlaylistMode());
				}

				this.radio.getPlaylistMode();
			}
		}

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the audioService reference stays set.
		this.radio.serviceBound = false;
	}
}
