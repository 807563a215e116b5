/*
 * Applies results from the playlist manager service. A loaded or expanded playlist replaces the
 * activity's playlist, gets repeat set to OFF and the saved shuffle mode, is matched against the
 * audio service and redrawn in the list. A failed load triggers an expansion, and both an
 * expansion reply and an expansion error hide the refresh spinner. Only a loaded playlist is saved
 * again and followed by a playback refresh.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30881$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio30881 activity;

	public Radio30881$PlaylistManagerReceiver(Radio30881 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before activity.playlist is replaced, so it compares the service with the
			// old playlist: true when the service has no playlist or holds the same one.
			boolean syncServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Repeat is reset to OFF on every load, while shuffle comes from getPlaylistMode.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			final Playlist newPlaylist = (Playlist) intent
					.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// Syncing first lets the new playlist take the service's current track index and
				// player state before the adapter draws it.
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.savePlaylist();
				if (syncServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.refreshPlaybackState();
				// A paused service restarts the position timer, matching how the state receiver
				// treats Paused.
				if (activity.audioService != null) {
					if (activity.isPlayingThisPlaylist()) {
						PlaybackState currentState = activity.audioService.getState();
						if (currentState == PlaybackState.Paused) {
							if (activity.positionTimer != null) {
								activity.positionTimer.start();
							}
						}
					}
				}
			}
		} else if ("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable saved playlist, so one is built by expanding the track resources.
			activity.expandPlaylist();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean syncServicePlaylist = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			final Playlist newPlaylist = (Playlist) intent
					.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				if (syncServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Runs even when the playlist extra is missing, so the spinner doesn't stay after an
			// expansion reply.
			activity.hideRefreshProgress();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			final String statusStr = intent
					.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// The status extra must be an exact PlaylistStatus name or valueOf throws; only
				// ERROR_EXPANDING changes the screen.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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
