/*
 * Applies playlist manager results to Radio30914. A loaded or expanded playlist arrives as a
 * parcelable extra and replaces the activity's playlist, with repeat off and the stored shuffle
 * mode. It is then reconciled with whatever playlist AudioService holds and bound to the list. A
 * load that finds nothing triggers an expansion. A finished expansion, or an expansion error,
 * hides the refresh progress. The activity registers this receiver in onStart and unregisters it
 * in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio30914 radio;
	
	public PlaylistManagerReceiver(Radio30914 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before radio.playlist is replaced, so it describes the old
			// playlist. It is true when the service is bound and either holds no playlist or holds
			// the same one, as judged by isSamePlaylist.
			final boolean isCurrentPlaylist = (radio.audioService != null &&
					(radio.audioService.getPlaylist() == null || 
					radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			final ShuffleMode shuffleMode = radio.getPlaylistMode();
            final Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
            	// The new playlist always gets repeat OFF and the shuffle mode from preferences,
            	// whatever modes it carried in the extra.
            	radio.playlist = newPlaylist;
        		radio.playlist.setRepeatMode(repeatMode);
        		radio.playlist.setShuffleMode(shuffleMode);
            	final Playlist audioPlaylist = radio.playlist;
        		// Labelled block: break setPlaylist leaves the service's own playlist untouched
        		// when the service holds a different playlist.
        		setPlaylist: {
    	        	if (radio.audioService != null && audioPlaylist != null) {
    	        		final Playlist playlist = radio.audioService.getPlaylist();
    	        		if (playlist != null) {
    	        			Playlist.prepareComparison();
    	        			// When the service's copy is identical, only the playback state is
    	        			// copied below. Otherwise the current index must be carried over
    	        			// before the new copy replaces the service's copy.
    	        			if (!playlist.isIdentical(radio.playlist)) {
    	        				if (playlist.isSamePlaylist(audioPlaylist)) {
            						// If current track pointer is not set or points at a new item
    	        					int updatedTrackIndex = playlist.getCurrentIndex();
            						// The service's index is kept if it still points at the item
            						// the service is playing. Otherwise that item is looked up in
            						// the new list, first as an item and then by location. For
            						// example, the service plays its index 4 and the item sits at
            						// 5 in the new list: 5 is set. If the item isn't found, the
            						// index is -1 and the loaded index stays.
            						if (updatedTrackIndex == -1 ||
            								!AudioItem.areSame(playlist.getItem(updatedTrackIndex), 
            								radio.audioService.getCurrentItem())) {
                						// Look up the playing item in the new playlist
						    			final AudioItem audioItem = radio.audioService.getCurrentItem();
						    			if (audioItem != null) {
						    				updatedTrackIndex = audioPlaylist.indexOfItem(audioItem);
						    				if (updatedTrackIndex == -1) {
						    					updatedTrackIndex = audioPlaylist.indexOfLocation(audioItem.getLocation());
						    				}
						    			} else {
						    				updatedTrackIndex = -1;
						    			}
            						}
            						if (radio.playlist.isValidIndex(updatedTrackIndex)) {
            		    				radio.playlist.setCurrentIndex(updatedTrackIndex);
            						}
            	        		} else {
            	        			break setPlaylist;
            	        		}
		        			}
	        				// The new copy takes the service's playback state, so the list shows
	        				// the state the service reports.
	        				radio.playlist.setState(radio.audioService.getState());
    	        		}
	                	radio.audioService.setPlaylist(radio.playlist);
	                	radio.audioService.refresh();
    	        	}
        		}
            	// bindList puts the new playlist into the adapter, creating the adapter if none
            	// exists, and restores the saved scroll position.
            	radio.bindList(radio.getListView()); 
            	radio.savePlaylist();

            	// The new copy is pushed to the service again when the old playlist was the one
            	// the service held.
            	if (isCurrentPlaylist) {
                	radio.audioService.setPlaylist(radio.playlist);
                	radio.audioService.refresh();
            	}            	
            	
            	radio.updateNowPlaying();
        		if (radio.audioService != null &&
        				radio.isCurrentPlaylist()) {
        	        // Resume blinking the time while paused
        	        if (radio.audioService.getState() == PlaybackState.Paused) {
        	        	if (radio.visibilityController != null) {
        					radio.visibilityController.start();
        	        	}
        	        }
        		}
            }
		} else if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No stored playlist could be loaded, so it is rebuilt from resources through
        	// expandPlaylist, which also starts the refresh progress.
        	radio.expandPlaylist();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean isCurrentPlaylist = (radio.audioService != null &&
					(radio.audioService.getPlaylist() == null || 
					radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			final ShuffleMode shuffleMode = radio.getPlaylistMode();
            final Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
            	radio.playlist = newPlaylist;
        		radio.playlist.setRepeatMode(repeatMode);
        		radio.playlist.setShuffleMode(shuffleMode);
            	final Playlist audioPlaylist = radio.playlist;
        		setPlaylist: {
    	        	if (radio.audioService != null && audioPlaylist != null) {
    	        		final Playlist playlist = radio.audioService.getPlaylist();
    	        		if (playlist != null) {
    	        			Playlist.prepareComparison();
    	        			if (!playlist.isIdentical(radio.playlist)) {
    	        				if (playlist.isSamePlaylist(audioPlaylist)) {
            						// If current track pointer is not set or points at a new item
    	        					int updatedTrackIndex = playlist.getCurrentIndex();
            						if (updatedTrackIndex == -1 ||
            								!AudioItem.areSame(playlist.getItem(updatedTrackIndex), 
            								radio.audioService.getCurrentItem())) {
                						// Look up the playing item in the new playlist
						    			final AudioItem audioItem = radio.audioService.getCurrentItem();
						    			if (audioItem != null) {
						    				updatedTrackIndex = audioPlaylist.indexOfItem(audioItem);
						    				if (updatedTrackIndex == -1) {
						    					updatedTrackIndex = audioPlaylist.indexOfLocation(audioItem.getLocation());
						    				}
						    			} else {
						    				updatedTrackIndex = -1;
						    			}
            						}
            						if (radio.playlist.isValidIndex(updatedTrackIndex)) {
            		    				radio.playlist.setCurrentIndex(updatedTrackIndex);
            						}
            	        		} else {
            	        			break setPlaylist;
            	        		}
		        			}
	        				radio.playlist.setState(radio.audioService.getState());
    	        		}
	                	radio.audioService.setPlaylist(radio.playlist);
	                	radio.audioService.refresh();
    	        	}
        		}
            	// Unlike the load branch, this branch neither saves the playlist nor refreshes
            	// now-playing. expandPlaylist already asked the manager to save after expanding.
            	radio.bindList(radio.getListView()); 

            	if (isCurrentPlaylist) {
                	radio.audioService.setPlaylist(radio.playlist);
                	radio.audioService.refresh();
            	}            	
            }
            // The progress is hidden even when the broadcast carried no playlist.
            radio.hideRefreshProgress();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName =
					intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// STATUS must name a PlaylistStatus constant, since valueOf throws otherwise. Only
				// ERROR_EXPANDING changes anything: it ends the refresh progress.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
			        	radio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}
