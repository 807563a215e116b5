/*
 * Applies the results of Radio30873_PlaylistManager to the Radio30873 screen. A loaded or expanded
 * playlist replaces radio.playlist, takes repeat OFF and the stored shuffle mode, is handed to the
 * audio service and shown in the list; a loaded one is also saved again. NOT_LOADED starts an
 * expansion, whose result comes back here as PLAYLIST_EXPANDED. EXPANDED and an ERROR_EXPANDING
 * status end the refresh progress.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30873$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio30873 radio;
		
		public Radio30873$PlaylistManagerReceiver(Radio30873 r) {
			super();
			
			radio = r;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Taken before radio.playlist changes: true when the service has no playlist or
				// plays one matching the old playlist, so the new one should follow it into the
				// service.
				boolean wasPlayingPlaylist = (radio.audioService != null) && 
						((radio.audioService.getPlaylist() == null) || 
						radio.audioService.getPlaylist().matches(radio.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = radio.getPlaylistMode();
				// A missing playlist extra leaves the activity unchanged.
				Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

				if (newPlaylist != null) {
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setShuffleMode(shuffleMode);

					// syncServicePlaylist carries the service's current index and playback state
					// into the new playlist before the list shows it.
					radio.syncServicePlaylist(radio.playlist);

					radio.refreshList(radio.getListView());

					radio.savePlaylist();

					if (wasPlayingPlaylist) {
						// Hand the updated playlist to the service.
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.syncPlaylist();
					}

					radio.updateNowPlaying();

					// A paused service restarts the blink of the elapsed time, which
					// updateNowPlaying doesn't start.
					if ((radio.audioService != null) &&
						radio.isPlayingPlaylist() &&
						(radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
						if (radio.repeatingTask != null) {
							radio.repeatingTask.start();
						}
					}
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so expand a new one.
				radio.expandPlaylist();
			} else if ("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlayingPlaylist = (radio.audioService != null) &&
						((radio.audioService.getPlaylist() == null) ||
						radio.audioService.getPlaylist().matches(radio.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = radio.getPlaylistMode();
				Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

				if (newPlaylist != null) {
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setShuffleMode(shuffleMode);

					radio.syncServicePlaylist(radio.playlist);

					radio.refreshList(radio.getListView());

					if (wasPlayingPlaylist) {
						// Hand the updated playlist to the service.
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.syncPlaylist();
					}
				}

				// Runs even when the extra was missing, so an expansion always ends its progress
				// here.
				radio.hideProgress();
			} else if ("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do once the playlist is saved.
			} else if ("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");

				if (statusString != null) {
					// valueOf throws for a status name that isn't a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);

					switch (status) {
					// Only an expansion error ends the progress; any other status changes nothing
					// here.
					case ERROR_EXPANDING:
						radio.hideProgress();
						break;

					default:
						break;
					}
				}
			}
		}
	}
