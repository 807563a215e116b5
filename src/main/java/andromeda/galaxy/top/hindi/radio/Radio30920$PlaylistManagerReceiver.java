/*
 * Reacts to the playlist manager's broadcasts for this activity. A loaded or expanded playlist
 * replaces the activity's playlist, with repeat mode forced to off and the stored shuffle order
 * applied. It is then synced to the audio service and bound to the list. A failed load falls back
 * to building the playlist from resources again. An expansion error, like a finished expansion,
 * hides the refresh wheel.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts.
 */
public class Radio30920$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity we update.
	 */
	final Radio30920 activity;

	/**
	 * Constructor.
	 */
	public Radio30920$PlaylistManagerReceiver(Radio30920 activity) {
		// Every branch works on this activity's fields, so the receiver must be unregistered
		// before the activity goes away, which onStop does.
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			//  True if the service has no playlist or plays the displayed one.
			boolean audioServiceNeedsRefresh = (activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playOrder = activity.getPlaylistOrder();
			Playlist pendingPlaylist = (Playlist) intent.getParcelableExtra(
				"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			// A broadcast without a playlist extra leaves the activity's playlist unchanged.
			if (pendingPlaylist != null) {
				activity.playlist = pendingPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				// syncServicePlaylist runs after the assignment, so inside it the activity's
				// playlist is already the new one.
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				// Only this branch saves. The expand request is sent with save-after-expanding
				// set, so the expanded path leaves saving to the manager.
				activity.savePlaylist();
				// syncServicePlaylist can return without handing the playlist over. This makes
				// sure a service that had no playlist, or had the displayed one, gets the new one.
				if (audioServiceNeedsRefresh) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.refreshPlaybackUi();

				//  If we're paused, make sure the progress helper starts up again.
				if (activity.audioService != null &&
					activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressHelper();
				}
			}
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable saved playlist came back, so it is rebuilt from the track resources.
			activity.expandPlaylist();
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			//  True if the service has no playlist or plays the displayed one.
			boolean audioServiceNeedsRefresh = (activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playOrder = activity.getPlaylistOrder();
			Playlist pendingPlaylist = (Playlist) intent.getParcelableExtra(
				"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (pendingPlaylist != null) {
				activity.playlist = pendingPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				if (audioServiceNeedsRefresh) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// Hidden even when no playlist came with the broadcast, so the wheel never keeps
			// spinning after an expansion ends.
			activity.hideRefreshProgress();
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a name that is not a PlaylistStatus constant, and only
				// ERROR_EXPANDING leads to any action.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
