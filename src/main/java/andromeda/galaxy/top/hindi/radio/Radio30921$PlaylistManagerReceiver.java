/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes repeat OFF and the stored shuffle mode, is synced into the audio
 * service and is rebound to the list. A failed load falls back to expansion, and an expansion
 * result or expansion error hides the refresh spinner. The load and expand branches share their
 * steps, except that only a load saves the playlist back and refreshes progress and blinking.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30921$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio30921 radio;

	public Radio30921$PlaylistManagerReceiver(Radio30921 activity) {
		super();
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { // loaded from file
			Playlist newPlaylist = null;
			// Computed before the playlist is replaced, because it compares the service's playlist
			// with the old one; it is also true when the service has no playlist yet.
			boolean playing = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));
			RepeatMode repeatMode = Radio30921.defaultRepeatMode();
			ShuffleMode playlistMode = radio.currentPlaylistMode();
			newPlaylist = (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setShuffleMode(playlistMode);
				Radio30921.syncServicePlaylist(radio, radio.playlist);
				Radio30921.rebindListAdapter(radio, radio.getListView());
				// Only a load is saved here; an expansion asks for its own save through
				// SAVE_AFTER_EXPANDING in expandPlaylist.
				radio.savePlaylist();
				if (playing) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
				Radio30921.isRefreshDeferred();
				Radio30921.isTimeTextShown();
				radio.refreshProgress();
				if (radio.audioService != null) {
					if (radio.isServicePlayingPlaylist()) {
						if (radio.audioService.getState() == PlaybackState.Paused) {
							Radio30921.startBlinking(radio);
						}
					}
				}
				Radio30921.isCacheSupported();
			}
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist was loaded, expansion is requested instead, and it shows the
			// refresh spinner.
			radio.expandPlaylist();
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			Playlist newPlaylist = null;
			boolean playing = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));
			RepeatMode repeatMode = Radio30921.defaultRepeatMode();
			ShuffleMode playlistMode = radio.currentPlaylistMode();
			newPlaylist = (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setShuffleMode(playlistMode);
				Radio30921.syncServicePlaylist(radio, radio.playlist);
				Radio30921.rebindListAdapter(radio, radio.getListView());
				if (playing) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
				Radio30921.isCacheSupported();
			}
			// Runs even when the broadcast carried no playlist, so the spinner does not stay on
			// after an expansion result.
			radio.hideRefreshing();
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusValue = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING needs handling,
				// to stop the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
				switch (status) {
				case ERROR_EXPANDING: {
					radio.hideRefreshing();
					break;
				}
				default:
					break;
				}
			}
		}
	}
}
