/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist and gets repeat OFF plus the saved shuffle mode. It is then synced into
 * the audio service and shown in the list. A PLAYLIST_NOT_LOADED result starts an expansion
 * instead. A successful expansion or an expansion error hides the refresh progress.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30876$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio30876 activity;

	public Radio30876$PlaylistManagerReceiver(Radio30876 activity) {
		super();
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced, because it compares the service's
			// playlist with the old one. It is true when the service has no playlist at all.
			boolean isPlaylistCurrent = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			// Repeat is always reset to OFF here, whatever mode was chosen before.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.syncPlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				
				// Only this path saves again; expandPlaylist already asks the manager to save
				// after expanding.
				activity.savePlaylist();

				// When the service was on the old playlist, it is handed the new object and the
				// playlist is committed.
				if (isPlaylistCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
				
				activity.updateProgress();
				// Restarts the blink indicator when the service is paused on this playlist.
				if (activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
					if (activity.progressIndicator != null) {
						activity.progressIndicator.start();
					}
				}
			}

		} else if ("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The saved playlist could not be loaded, so it is rebuilt by expansion, which later
			// arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();

		} else if ("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaylistCurrent = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.syncPlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());

				if (isPlaylistCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
			}
			
			// Progress is hidden even when the broadcast carried no playlist.
			activity.hideRefreshProgress();

		} else if ("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status extra must name a PlaylistStatus constant. Only ERROR_EXPANDING ends
				// the refresh progress.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
