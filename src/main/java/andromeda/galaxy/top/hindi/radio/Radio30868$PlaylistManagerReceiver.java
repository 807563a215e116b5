/*
 * Applies the results of Radio30868_PlaylistManager requests to the activity. A loaded or expanded
 * playlist replaces activity.playlist, gets repeat mode OFF and the current shuffle mode, is
 * passed to the player through updatePlayerPlaylist and is shown through populateList. If the
 * player had no playlist, or one whose tracks match the old activity playlist, it is then switched
 * to the new object outright. A failed load starts an expansion, and a finished or failed
 * expansion hides the refresh spinner.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30868$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Radio30868 activity;
    
    public Radio30868$PlaylistManagerReceiver(final Radio30868 parentActivity) {
    	super();
    	activity = parentActivity;
    }
    
    @Override
	public void onReceive(final Context context, final Intent intent) {
		// Must be decided before the playlist field is replaced, because the match test compares
		// the service's playlist with the old activity playlist.
		boolean connectedTopPlayer = false;
		final String action = intent.getAction();
		
		if ("andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			//
			// If the player has no playlist or is using this one,
			// it needs to be connected to the new playlist, also.
			//
			if(activity.audioService != null
				&& (activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().matches(activity.playlist))) {
				// Also true when the service has no playlist at all, so an idle player adopts the
				// newly loaded list.
				connectedTopPlayer = true;
			}
			
			// A new playlist always starts with repeat OFF; shuffle comes from currentShuffleMode,
			// which prefers the saved preference.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.currentShuffleMode();
			
			Playlist newPlaylist = (Playlist) intent.getParcelableExtra(
				"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			
			// A broadcast without the PLAYLIST extra changes nothing except the fallthrough to the
			// end of this branch.
			if(newPlaylist != null) {
				
				//
				// Copy the repeat mode and shuffle mode to the new playlist
				//
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				//
				// Set the new playlist in the AudioService
				//
				activity.updatePlayerPlaylist(activity.playlist);
				
				//
				// Populate the list with the information from 
				// the loaded playlist
				//
				activity.populateList(activity.getListView());
				
				// The loaded playlist is written back at once; the expanded branch below skips
				// this because expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();
				
				if(connectedTopPlayer) {
					//
					// Repopulate the adapter list in the Player
					//
					activity.audioService.setPlaylist(activity.playlist);
					// Hands the playlist over directly, because updatePlayerPlaylist returns early
					// without setting it when the old player playlist doesn't match the new one.
					activity.audioService.refreshPlaylist();
				}
				
				//
				// need to set the track title and update the play/pause buttons
				//	
				activity.updateNowPlaying();
				// updateNowPlaying only handles title, time and buttons, so the paused blinking
				// indicator is restarted separately here.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getPlayerState() == PlaybackState.Paused) {
					activity.startProgressIndicator();
				}
			}
		} else if ("andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist, so it is rebuilt from the resource arrays by expanding.
			activity.expandPlaylist();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			//
			// Expanding has completed
			//
			if(activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().matches(activity.playlist))) {
				connectedTopPlayer = true;
			}
			
			//
			// Set shuffle and repeat mode on the new playlist
			//
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.currentShuffleMode();
			
			Playlist newPlaylist = (Playlist) intent.getParcelableExtra(
				"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			
			if(newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				//
				// Set the new playlist in the AudioService
				//
				activity.updatePlayerPlaylist(activity.playlist);
			
				//
				// Populate the list with the information from the loaded playlist
				//
				activity.populateList(activity.getListView());
				
				if(connectedTopPlayer) {
					//
					// Repopulate the adapter list in the Player
					//
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			
			// The spinner is hidden even when the broadcast carried no playlist.
			activity.hideRefreshProgress();
		} else if (!"andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED broadcasts take no action. For ERROR, STATUS must be a PlaylistStatus
			// name; only ERROR_EXPANDING has an effect, ending the spinner that expandPlaylist
			// started.
			final String statusString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if(statusString != null) {
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch(status) {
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
