/*
 * Turns the audio service's broadcasts into UI updates on the activity passed to the constructor.
 * A broadcast is dropped unless that activity's playlist is the one the service holds, so playback
 * of another playlist never touches this screen. State changes drive the play/pause buttons, seek
 * bar, elapsed text and blink indicator, and then redraw the list. Position, now-playing text and
 * error broadcasts only update the seek bar and text views.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30876$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio30876 activity;

	public Radio30876$AudioServiceReceiver(Radio30876 activity) {
		super();
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!activity.isPlaylistPlaying()) {
			return;
		}
		if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
			intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
			// The state extra must be the exact name of a PlaybackState constant; valueOf throws
			// on any other string.
			PlaybackState playbackState = PlaybackState.valueOf(state);
			switch (playbackState) {
				// The guard above has already passed, so updatePlayPauseButtons(true) shows pause
				// and hides play. Progress restarts at 0:00 for the track being prepared.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressIndicator != null && activity.elapsedTimeView != null) {
						activity.progressIndicator.stop();
						activity.elapsedTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedText("0:00");

					break;
					
				// Paused is the only state that starts the blinking indicator. The other states
				// stop it and force the elapsed text visible, because the last blink may have left
				// it hidden.
				case Paused:
					activity.updatePlayPauseButtons(false);
			    	if (activity.progressIndicator != null) {
					    activity.progressIndicator.start();
			    	}
			    	break;

				case Playing:
					// updateProgress refreshes the elapsed text and, while the service reports
					// playing, schedules the next refresh.
					activity.updateProgress();

					activity.updatePlayPauseButtons(true);

					if (activity.progressIndicator != null && activity.elapsedTimeView != null) {
						activity.progressIndicator.stop();
						activity.elapsedTimeView.setVisibility(View.VISIBLE);
					}
					
					break;
					
				case Stopped:
					// seekBar is cleared in onStop, so it is looked up again before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedText("0:00");
					
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null && activity.elapsedTimeView != null) {
						activity.progressIndicator.stop();
						activity.elapsedTimeView.setVisibility(View.VISIBLE);
					}

					// The title is cleared on stop unless it already shows the no_track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle(""); //clear status text
					}
					
					break;

				default:
					break;
			}
		    // Redraws the rows so they reflect the new playback state.
		    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
		} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// The same position value moves the seek bar, when one exists, and is formatted
				// for the elapsed text. Without a seek bar only the text changes.
				int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setElapsedText(TimeFormatter.format(position));
			} else {
				int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
				activity.setElapsedText(TimeFormatter.format(position));
			}
		    
		} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String title = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
			// An empty or missing title shows no_track. A real title is blanked while the service
			// is stopped, unless no_track is already showing.
			if (title == null || title.length() == 0) {
				title = activity.getString(R.string.no_track);
			} else {
				PlaybackState state = activity.audioService != null ? activity.audioService.getPlaybackState() : null;
				if (state == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					title = ""; //clear stream title from text view while the current stream is stopped
				}
			}
			activity.setTrackTitle(title);
		    
		} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
		    
		} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
			String errorMsg = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
			// A missing message leaves the current title in place.
			if (errorMsg != null) {
				activity.setTrackTitle(errorMsg);
			}
		}
	}
	
}
