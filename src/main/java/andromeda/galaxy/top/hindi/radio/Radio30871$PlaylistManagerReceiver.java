/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist, gets repeat off and the stored shuffle mode, is handed to the audio
 * service, and rebuilds the list. A load failure starts an expansion instead, and an expansion
 * error only hides the refresh spinner.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30871$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio30871 activity;

	public Radio30871$PlaylistManagerReceiver(Radio30871 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Worked out before the playlist field is replaced. It is true when a service is
			// attached and has no playlist or the one the activity showed until now, and false
			// when no service is attached.
			boolean isPlayingOwnSaved = ((activity.audioService != null) && ((activity.audioService
					.getPlaylist() == null) || activity.audioService
					.getPlaylist().isSameAs(activity.playlist)));

			// Repeat is reset to OFF on every fresh playlist, while shuffle keeps the saved
			// preference.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = intent
					.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

			// Without a playlist extra the broadcast changes nothing.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.handOverPlaylist(activity.playlist);

				activity.updateListAdapter(activity
						.getListView());
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();

				if (isPlayingOwnSaved) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.updateNowPlaying();
				// A paused own playlist restarts the blinking indicator for the new list.
				if ((activity.audioService != null)
						&& activity.isPlayingOwnPlaylist()
						&& (activity.audioService.getPlaybackState() == PlaybackState.Paused)) {
					if (activity.playbackIndicator != null) {
						activity.playbackIndicator.start();
					}
				}
			}

		} else if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isPlayingOwnNew = ((activity.audioService != null) && ((activity.audioService
					.getPlaylist() == null) || activity.audioService
					.getPlaylist().isSameAs(activity.playlist)));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = intent
					.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.handOverPlaylist(activity.playlist);

				activity.updateListAdapter(activity
						.getListView());

				if (isPlayingOwnNew) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// The spinner is hidden even when the broadcast carried no playlist.
			activity.hideRefreshProgress();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus
						.valueOf(status);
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
