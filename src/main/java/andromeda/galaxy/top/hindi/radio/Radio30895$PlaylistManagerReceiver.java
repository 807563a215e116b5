/*
 * Handles replies from the Radio30895 playlist manager service. A loaded or expanded playlist
 * replaces the activity's playlist, a not-loaded reply starts an expansion, and an expansion error
 * hides the progress indicator. For loaded and expanded playlists, the old repeat mode and the
 * stored shuffle mode are copied onto the incoming playlist before it goes to the audio service
 * and is bound to the list. wasPlaying records that the service had no playlist, or one matching
 * the old activity playlist; in that case the service is pointed at the new playlist and refreshed
 * once more. Only the loaded path saves the playlist and refreshes the now-playing display.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio30895$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio30895 activity;

	public Radio30895$PlaylistManagerReceiver(Radio30895 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        Radio30895 activity = this.activity;
        boolean wasPlaying = false;
        if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	AudioService service = activity.audioService;
            if (service != null) {
            	Playlist playlistToReplace = service.getPlaylist();
            	// wasPlaying has to be decided before activity.playlist is replaced, because
            	// isSameAs compares against the old playlist. A service holding no playlist counts
            	// as a match.
            	if (playlistToReplace == null || playlistToReplace.isSameAs(activity.playlist)) {
	   				// same playlist, keep the service on it
    				wasPlaying = true;
                }
            }                	
        	// Repeat mode comes from the old playlist (OFF when there is none) and shuffle from
        	// getPlaylistMode, which prefers the stored preference, so the user's choices carry
        	// over onto the reloaded playlist.
        	RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
        	ShuffleMode shuffleMode = activity.getPlaylistMode();
        	// A missing or null PLAYLIST extra skips the whole replacement and leaves the old
        	// playlist in place.
        	Playlist newPlaylist = (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
        	if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
            	// playlist may have been reset so reset adapter
                activity.replaceServicePlaylist(activity.playlist);
                ListView listView = activity.getListView();
                activity.bindListAdapter(listView);
                activity.savePlaylist();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                service = activity.audioService;
                // When the service is paused on this playlist, the blinking cursor is restarted
                // the same way the Paused state broadcast restarts it.
                if (service != null && activity.isCurrentPlaylistActive() 
                		&& service.getPlaybackState() == PlaybackState.Paused) {
    				if (activity.loadingController != null) {
    					activity.loadingController.start();
    				}
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// playlist does not exist or not fresh
        	activity.expandPlaylist();
        } else if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {        		
        	AudioService service = activity.audioService;
            if (service != null) {
            	Playlist playlistToReplace = service.getPlaylist();
            	if (playlistToReplace == null || playlistToReplace.isSameAs(activity.playlist)) {
	   				// same playlist, keep the service on it
    				wasPlaying = true;
                }
            }
        	// Same preparation as the loaded path: old repeat mode or OFF, plus the stored shuffle
        	// mode.
        	RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
        	ShuffleMode shuffleMode = activity.getPlaylistMode();
        	Playlist newPlaylist = (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
        	if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
            	// playlist may have been reset so reset adapter
                activity.replaceServicePlaylist(activity.playlist);
                ListView listView = activity.getListView();
                activity.bindListAdapter(listView);
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
    		// Progress is hidden even when the reply carried no playlist, which ends the indicator
    		// that expandPlaylist started.
    		activity.hideProgress();
    	} else if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    		
    	} else if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
        	if (statusString != null) {
        		// valueOf throws for an unknown status name. Of all statuses, only ERROR_EXPANDING
        		// has an effect, and it hides progress.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        		switch (status) {
				case ERROR_EXPANDING:
	        		activity.hideProgress();
        			break;
				default:
					break;
        		}
        	}
    	}
	}
	
}
