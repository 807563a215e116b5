/*
 * Applies playlist results from the playlist manager service to the radio activity. A loaded or
 * expanded playlist replaces the activity's playlist, gets repeat off and the stored shuffle mode,
 * is reconciled with the audio service through applyPlaylist and is bound to the list. Only a
 * loaded playlist is saved back. A playlist that could not be loaded triggers an expansion, whose
 * result returns here as PLAYLIST_EXPANDED, and both that result and an expansion error hide the
 * refresh progress indicator.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listen for broadcasts from the PlaylistManager service.
 */
public class Radio30904$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio30904 radio;

	/**
	 * Constructor. Accepts a reference to the containing activity.
	 * @param activity The parent activity.
	 */
	public Radio30904$PlaylistManagerReceiver(Radio30904 activity) {
		this.radio = activity;
	}

	/** Handles the current broadcast intent.
	 * @param context 		The context in which the receiver is running.
	 * @param intent 		The intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service is given the new playlist only if it has none or holds one that isSameAs
			// the activity's current playlist. This is decided before radio.playlist is replaced,
			// so a service playing some other playlist is left alone.
			boolean shouldPlay = false;
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				if (servicePlaylist == null
						|| servicePlaylist.isSameAs(radio.playlist)) {
					shouldPlay = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;

			ShuffleMode shuffleMode = radio.getShuffleMode();
			// Anything other than a Playlist in the extra, including null, counts as no playlist,
			// and then nothing below runs.
			Object playlistExtra = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			Playlist newPlaylist
					= playlistExtra instanceof Playlist ? (Playlist) playlistExtra : null;
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setShuffleMode(shuffleMode);
				Radio30904.applyPlaylist(radio, radio.playlist);
				radio.bindListAdapter(radio.getListView());
				radio.savePlaylist();
				if (shouldPlay) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.updateNowPlaying();
				// If the service is paused on this playlist, the time text starts blinking just as
				// it does after a Paused broadcast.
				if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
					radio.startBlinking();
				}
			}
		} else if ("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to expanding the playlist from resources, and the outcome
			// comes back as PLAYLIST_EXPANDED or ERROR.
			radio.expandPlaylist();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean shouldPlay = false;
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				if (servicePlaylist == null
						|| servicePlaylist.isSameAs(radio.playlist)) {
					shouldPlay = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = radio.getShuffleMode();
			Object playlistExtra = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			Playlist newPlaylist = playlistExtra instanceof Playlist ? (Playlist) playlistExtra : null;
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setShuffleMode(shuffleMode);
				Radio30904.applyPlaylist(radio, radio.playlist);
				radio.bindListAdapter(radio.getListView());
				if (shouldPlay) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// This runs whether or not the extra held a playlist, so the refresh indicator is
			// cleared after every expansion result.
			radio.hideRefreshProgress();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistStatusString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			PlaylistStatus playlistStatus = toPlaylistStatus(playlistStatusString);
			if (playlistStatus != null) {
				switch (playlistStatus) {
					// Only an expansion error is handled, by clearing the refresh indicator; other
					// statuses and unknown names do nothing.
					case ERROR_EXPANDING: {
						radio.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * Null or unrecognized names map to null instead of throwing.
	 */
	private static PlaylistStatus toPlaylistStatus(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaylistStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
