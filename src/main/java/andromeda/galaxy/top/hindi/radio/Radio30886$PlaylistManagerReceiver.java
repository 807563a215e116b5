/*
 * Installs the playlists that the playlist manager service reports into the Radio30886 activity.
 * For a loaded or expanded playlist it forces repeat off and applies the stored shuffle mode. It
 * then carries the service's current track over through updateServicePlaylist, rebinds the list,
 * and hands the playlist to the audio service when the service has none or already holds the same
 * playlist. A failed load falls back to expanding from resources. Expansion results and expansion
 * errors clear the refresh spinner started by expandPlaylist.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver that receives broadcasts from PlaylistManager
public class Radio30886$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio30886 activity;
	
	public Radio30886$PlaylistManagerReceiver(Radio30886 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the service's
			// playlist with the one shown until now.
			boolean changeAudioService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Apply the current modes to the loaded playlist and save it
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			
			Playlist loadedPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			// A missing PLAYLIST extra leaves the shown playlist, the list and the service
			// untouched.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// A loaded playlist is written back with its new modes. The expand request already
				// carries SAVE_AFTER_EXPANDING, so that path does not save here.
				activity.savePlaylist();
				// Pass the loaded playlist to the AudioService
				if (changeAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updateState();
				}
				activity.updatePlaybackUi();
				// The paused timer is restarted because updatePlaybackUi only schedules updates
				// while the service is playing.
				if (activity.audioService != null && activity.isCurrentPlaylistPlaying() && activity.audioService.getPlayerState() == PlaybackState.Paused)
					activity.startPlaybackTimer();
			}
			
		} else if ("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so a fresh one is requested from the resource
			// arrays, which also shows the spinner.
			activity.expandPlaylist();
			
		} else if ("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean changeAudioService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Apply the current modes to the expanded playlist
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			
			Playlist expandedPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());					
				// Pass the expanded playlist to the AudioService
				if (changeAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updateState();
				}
			}
			// The spinner is hidden even when no playlist came back, so a failed expand never
			// leaves it running.
			activity.hideRefreshProgress();

		} else if ("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
		} else if ("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the status is not a PlaylistStatus name. Only ERROR_EXPANDING
				// needs handling; every other status is ignored.
				PlaylistStatus expandStatus = PlaylistStatus.valueOf(status);
				switch (expandStatus) {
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
