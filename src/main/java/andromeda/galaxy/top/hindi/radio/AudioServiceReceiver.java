/*
 * Mirrors AudioService broadcasts onto the Radio30914 screen. onReceive reads the action and its
 * extras and writes straight into the activity's package-visible fields and helpers: seek bar,
 * time text, track title, play and pause buttons, blink controller and list adapter. Nothing
 * happens unless the activity's playlist is the one the service holds, so broadcasts about another
 * screen's playlist leave this one unchanged. The activity builds and registers this receiver in
 * onStart and unregisters it in onStop, so it acts only while the screen is started.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens for Intent broadcasts sent by AudioService 
 */
public class AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and state every branch updates; it is set once, in the constructor.
	 */
	final Radio30914 radio;
	
	public AudioServiceReceiver(Radio30914 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
	    final String action = intent.getAction();
	    // Only react to broadcasts while this screen's playlist is the one being played
	    if (radio.isCurrentPlaylist()) {
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
			    final String stateName =
			            intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
			    intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
			    // The STATE extra must name a PlaybackState constant, because valueOf throws on a
			    // null or unknown name.
			    final PlaybackState state = PlaybackState.valueOf(stateName);
			    switch (state) {
			        case Preparing:
			            if (radio.audioService != null) {
			                radio.setTrackTitle(radio.audioService.getNowPlayingText());
			            }
			            radio.updatePlayPause(true);
			    		if (radio.visibilityController != null && 
			    				radio.timeCurrentView != null) {
			    			// Stopping the blink controller and then forcing the time view visible
			    			// leaves the time shown, not caught mid-blink.
			    			radio.visibilityController.stop();
			    			radio.timeCurrentView.setVisibility(View.VISIBLE);
			    		}
			    		if (radio.seekBar != null) {
			    			radio.seekBar.setProgress(0);
			    		}
	            		radio.setTimeText("0:00");
      		    		break;
			        case Stopped:
			    		// onStop in the activity drops the seek bar reference, so it is looked up
			    		// again here before it is reset.
			    		if (radio.seekBar == null) {
			    			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
			    		}
			    		if (radio.seekBar != null) {
			    			radio.seekBar.setProgress(0);
			    		}
                		radio.setTimeText("0:00");
			            radio.updatePlayPause(false);
			    		if (radio.visibilityController != null && 
			    				radio.timeCurrentView != null) {
			    			radio.visibilityController.stop();
			    			radio.timeCurrentView.setVisibility(View.VISIBLE);
			    		}
			    		// The title is cleared only when it isn't already the no_track text, so
			    		// that placeholder survives a stop.
			    		if (radio.statusText != null &&
			    				!radio.statusText.equals(radio.getString(R.string.no_track))) {
			    			radio.setTrackTitle("");
			    		}
       		    		break;
			        case Playing:
        			    // updateNowPlaying refreshes the time and, while the service plays,
        			    // schedules the progress updater one second ahead.
        			    radio.updateNowPlaying();
			            radio.updatePlayPause(true);
			    		if (radio.visibilityController != null && 
			    				radio.timeCurrentView != null) {
			    			radio.visibilityController.stop();
			    			radio.timeCurrentView.setVisibility(View.VISIBLE);
			    		}
                		break;
			        case Paused:
						radio.updatePlayPause(false);
						if (radio.visibilityController != null) {
							// Paused restarts the blink controller, so the time flashes until a
							// later state stops it.
							radio.visibilityController.start();
						}
            			break;
			        default:
			        	break;
			    }
        		final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
    		    // The time text is always set from SEEK_POSITION (default 0); the seek bar is set
    		    // only when the activity currently holds one.
    		    if (radio.seekBar != null) {
            		final int seekPosition = 
            				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
	    			radio.seekBar.setProgress(seekPosition);
            		radio.setTimeText(TimeFormatter.format(seekPosition));
    		    } else {
            		final int seekPosition = 
            				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
            		radio.setTimeText(TimeFormatter.format(seekPosition));
    		    }
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
	            // A missing or empty text shows the no_track string. Otherwise, while the service
	            // is stopped and a real title is on screen, the title is blanked rather than
	            // showing the new text.
	            if (text == null || text.length() == 0) {
	            	text = radio.getString(R.string.no_track);
	            } else if (radio.audioService != null && 
	                    radio.audioService.getState() == PlaybackState.Stopped &&
	                    radio.statusText != null &&
		    				!radio.statusText.equals(radio.getString(R.string.no_track))) {
	                    text = "";
	            }
	            radio.setTrackTitle(text);
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
			    final String errorMessage =
			            intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
			    if (errorMessage != null) {
				    radio.setTrackTitle(errorMessage);
    			}
	        }
	    }
	}

}
