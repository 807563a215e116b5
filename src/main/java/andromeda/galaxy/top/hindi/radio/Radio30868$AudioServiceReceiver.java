/*
 * Turns AudioService broadcasts into UI updates on the owning Radio30868 activity. Every broadcast
 * is dropped unless the activity's playlist matches the service's playlist, so a player working on
 * some other list never changes this screen. STATE_CHANGED drives the play/pause buttons, the time
 * display, the blinking indicator and a list redraw. POSITION_CHANGED moves the seek bar and the
 * time text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio30868$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * Activity whose package-private fields and methods this receiver reads and updates; fixed at
     * construction.
     */
    final Radio30868 activity;
    
    public Radio30868$AudioServiceReceiver(final Radio30868 parentActivity) {
    	super();
    	activity = parentActivity;
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Checked on every broadcast; a null service or a null playlist on the activity also makes
		// this false, so the event is ignored.
		if(activity.isPlayingThisPlaylist()){
			if("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)){
				String stateString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
				
				// Enum valueOf: a missing STATE extra (null) throws NullPointerException and an
				// unknown name throws IllegalArgumentException, so the sender must put a
				// PlaybackState constant name here.
				PlaybackState currentState = PlaybackState.valueOf(stateString);
				switch(currentState){
					// A new track is starting: take the title from the service, show the pause
					// button, stop blinking and reset the position to 0:00 before the new track
					// reports positions.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopProgressShowTime();
						if(activity.seekBar != null){
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						// Only clears the title when it isn't already the no-track string, so that
						// placeholder stays visible after a stop.
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressShowTime();
						
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressShowTime();
						break;	
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the blinking indicator; Preparing,
						// Stopped and Playing all stop it.
						activity.startProgressIndicator();
						break;
						
					default:
						break;
				}
	
				// Redraws the rows after every state change so the row of the current track shows
				// the new state; the cast expects the list adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)){
				//
				// The playing time has changed
				//
				if (activity.seekBar != null) {
					
						// The same value is used as seek-bar progress and as formatted time, so
						// the bar's range must be in the same unit as the service's positions.
						int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						
						activity.setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					// With no seek bar found yet, the time text is still kept current.
					int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}

			} else if("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
				//
				// The metadata has changed
				//
				String playingText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string.
				if (playingText == null || playingText.length() == 0) {
					playingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getPlayerState() == PlaybackState.Stopped) {
					//
					// If the player was stopped and a title is showing,
					// clear the title instead of repopulating it.
					//
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Example: the service is Stopped and statusText is "Song A", so the title
						// is cleared to ""; if statusText already equals the no-track string, the
						// incoming text is shown instead.
						playingText = ""; 
					}
				}
				activity.setTrackTitle(playingText);
			
			} else if(!"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
					&& "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)){      
				// An ERROR broadcast without a message leaves the title as it was; TRACK_CHANGED
				// broadcasts take no action here.
				final String error = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		} 
	}
}
