/*
 * Applies the playlist manager's broadcasts to the owning Radio30865. A loaded or expanded
 * playlist replaces the activity's playlist, gets the default repeat mode and the current shuffle
 * mode, is handed to the audio service and redrawn in the list. A not-loaded result starts an
 * expansion, and an ERROR with status ERROR_EXPANDING hides the refresh progress. Saved broadcasts
 * and any other action change nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30865$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio30865 activity;

	public Radio30865$PlaylistManagerReceiver(Radio30865 parent) {
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Becomes true when the bound service has no playlist or plays the activity's current one,
		// checked before mPlaylist is replaced, so the service is switched to the new list only
		// when it was not busy with another.
		boolean sameList = false;
		final String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.mAudioService != null && (activity.mAudioService.getPlaylist() == null
					|| activity.mAudioService.getPlaylist().referencesSame(activity.mPlaylist))) {
				sameList = true;
			}

			final RepeatMode repeatMode = Radio30865.defaultRepeatMode();
			final ShuffleMode shuffleMode = activity.getCurrentShuffleMode();
			// A broadcast without a playlist extra changes nothing, not even the stored copy.
			final Playlist playlist = (Playlist) intent.getParcelableExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				activity.mPlaylist = playlist;
				activity.mPlaylist.setRepeatMode(repeatMode);
				activity.mPlaylist.setShuffleMode(shuffleMode);
				Radio30865.syncServicePlaylist(activity, activity.mPlaylist);
				Radio30865.refreshList(activity, activity.getListView());
				// Only the loaded path sends a save request; the expanded path does not, since
				// expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();
				// sameList can only be true when mAudioService was non-null at the check above,
				// which is what the dereferences here rely on.
				if (sameList) {
					activity.mAudioService.setPlaylist(activity.mPlaylist);
					activity.mAudioService.resetPlayerType();
				}
				Radio30865.showsVideo();
				Radio30865.showsTime();
				activity.updatePlaybackUi();
				// A playlist loaded while the service is paused on it restarts the monitor timer,
				// as the Paused state broadcast does.
				if (activity.mAudioService != null && activity.isPlayingThisPlaylist()
						&& activity.mAudioService.getPlaybackState() == PlaybackState.Paused) {
					Radio30865.startMonitor(activity);
				}
				Radio30865.usesAudioCache();
			}
		} else if ("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// The saved copy was not loaded, for example because it was older than the age
			// loadPlaylist asked for, so the playlist is rebuilt by expansion.
			activity.expandPlaylist();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (activity.mAudioService != null && (activity.mAudioService.getPlaylist() == null
					|| activity.mAudioService.getPlaylist().referencesSame(activity.mPlaylist))) {
				sameList = true;
			}

			final RepeatMode repeatMode = Radio30865.defaultRepeatMode();
			final ShuffleMode shuffleMode = activity.getCurrentShuffleMode();
			final Playlist playlist = (Playlist) intent.getParcelableExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				activity.mPlaylist = playlist;
				activity.mPlaylist.setRepeatMode(repeatMode);
				activity.mPlaylist.setShuffleMode(shuffleMode);
				Radio30865.syncServicePlaylist(activity, activity.mPlaylist);
				Radio30865.refreshList(activity, activity.getListView());
				if (sameList) {
					activity.mAudioService.setPlaylist(activity.mPlaylist);
					activity.mAudioService.resetPlayerType();
				}
				Radio30865.usesAudioCache();
			}
			// The progress indicator is hidden even when the expanded broadcast carried no
			// playlist.
			activity.hideRefreshProgress();
		} else if (!"andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches here; the status is parsed by enum name with unknown names
			// becoming null, and only ERROR_EXPANDING has an effect.
			final String statusString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusString);
				} catch (IllegalArgumentException e) {
					status = null;
				}
				if (status != null) {
					switch (status) {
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
}
