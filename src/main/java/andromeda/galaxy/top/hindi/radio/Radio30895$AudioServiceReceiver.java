/*
 * Passes playback broadcasts from the audio service on to the Radio30895 screen: play and pause
 * buttons, seek bar, elapsed-time text, track title and the blinking loading cursor. onReceive
 * drops every broadcast unless the activity's playlist is the one the service holds, so events for
 * another playlist never touch this screen. A state change is parsed from a string extra into
 * PlaybackState, and each state sets the controls its own way; the list adapter is then redrawn so
 * the rows follow the new state. Position, now-playing text and error broadcasts update only the
 * time or title views. The receiver reads and writes the activity's package-private fields
 * directly, and it stores the seek bar it looks up back on the activity.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Radio30895$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio30895 activity;
	
	/**
	 * Keeps the activity so onReceive can reach its views and service fields. Radio30895.onStart
	 * creates the receiver and registers it through AppReceivers, and onStop unregisters it and
	 * drops the reference.
	 */
	public Radio30895$AudioServiceReceiver(Radio30895 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Radio30895 activity = this.activity;
		// isCurrentPlaylistActive is true only when a service is set and its playlist isSameAs the
		// activity's, so every broadcast is ignored while the service is missing or while another
		// playlist is playing.
		if (activity.isCurrentPlaylistActive()) {
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
				String playbackState = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing; neither is
				// caught here.
				PlaybackState state = PlaybackState.valueOf(playbackState);
				switch (state) {
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					// The cursor is stopped and the time view made visible again only when both
					// exist; with no cached time view the blinking keeps running.
					if (activity.loadingController != null) {
						if (activity.timeCurrentView != null) {
							activity.loadingController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					activity.updatePlayButtons(false);
					if (activity.loadingController != null) {
						// Paused restarts the repeating loadingController task, which the Playing,
						// Stopped and Preparing branches stop.
						activity.loadingController.start();
					}
					break;
				case Stopped:
		            // The seek bar is looked up on first need and stored on the activity, because
		            // onStop clears activity.seekBar.
		            SeekBar seekBar = activity.seekBar;
		            if (seekBar == null) {
		            	activity.seekBar = seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		            }
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayButtons(false);
					if (activity.loadingController != null) {
						if (activity.timeCurrentView != null) {
							activity.loadingController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
		        	// On stop, any title other than the no_track text is blanked; when statusText
		        	// already equals no_track it is left as is.
		        	if (activity.statusText != null 
		        			&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
		        		activity.setTrackTitle("");
		        	}
					break;
				case Preparing:
					// Preparing shows the service's now-playing text early and passes true to
					// updatePlayButtons, so pause shows while the stream prepares.
					AudioService service = activity.audioService;
					if (service != null) {
						activity.setTrackTitle(service.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					if (activity.loadingController != null) {
						if (activity.timeCurrentView != null) {
							activity.loadingController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
		            // Unlike Stopped, this branch uses only the cached seek bar, so when that is
		            // null the bar is not reset; only the time text goes back to 0:00.
		            seekBar = activity.seekBar;
		            if (seekBar != null) {
		            	seekBar.setProgress(0);
		            }
		            activity.setTimeText("0:00");
					break;
				default:
					break;
				}
				// Every handled or unhandled state ends with a list redraw. The cast requires the
				// adapter to be a BaseAdapter and throws ClassCastException otherwise.
				ListAdapter listAdapter = activity.getListAdapter();
				if (listAdapter != null) {
					((BaseAdapter)listAdapter).notifyDataSetChanged();
				}					
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
				SeekBar seekBar = activity.seekBar;
				if (seekBar != null) {
					// SEEK_POSITION defaults to 0 when the extra is missing. The same value sets
					// the bar's progress and goes through TimeFormatter.format for the text, so 0
					// shows as the start time.
					int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));						
				} else {
					int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));						
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
	        	// Empty or missing text becomes the no_track string. A non-empty text that arrives
	        	// while the service is Stopped becomes an empty string, unless the title on screen
	        	// is the no_track text.
	        	if (text == null || text.length() == 0) {		        		
	        		text = activity.getString(R.string.no_track);
	        	} else {
					// testing for SHOUTcast stream info
        			AudioService service = activity.audioService;
        			if (service != null) {
	        			PlaybackState state = service.getPlaybackState();
	        			if (state == PlaybackState.Stopped) {
	    		        	if (activity.statusText != null 
	    		        			&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    		        		text = "";
	    		        	}
	        			} 
        			}		        		
	        	}
	        	activity.setTrackTitle(text);					
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no handling here
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a broadcast without the extra leaves the
				// title unchanged.
				String errorText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				if (errorText != null) {
        			activity.setTrackTitle(errorText);						
				}

			}
		}
	}
	
}
