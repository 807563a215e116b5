/*
 * Turns broadcasts from the audio service into updates on the owning Radio30886 activity: its play
 * and pause buttons, seek bar, time text, track title and list rows. onStart creates it with the
 * activity and registers it for the state, position, now-playing text, track and error actions.
 * Every broadcast is ignored unless the activity's playlist is the one the service holds, so
 * another playlist playing elsewhere never changes this screen. State broadcasts are dispatched on
 * the PlaybackState name carried in the STATE extra, and the list adapter is told to redraw
 * afterwards.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Broadcast receiver that receives broadcasts from AudioService
public class Radio30886$AudioServiceReceiver extends BroadcastReceiver {
	final Radio30886 					activity;
	
	public Radio30886$AudioServiceReceiver(Radio30886 activity) {
		this.activity = activity;
	}	// constructor
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Only react while this activity's playlist is the one the service plays
		if (activity.isCurrentPlaylistPlaying()) {
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
				String newState = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				
				// valueOf throws if the STATE extra is missing or is not the name of a
				// PlaybackState constant, so only known state names can be handled.
				switch (PlaybackState.valueOf(newState)) {
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
					
				// Paused starts the playback timer. Playing and Stopped stop it through
				// showCurrentTime, and so does Preparing.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startPlaybackTimer();
					break;
					
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// If we're showing "No track" don't stomp on it
						activity.setTrackTitle("");
					}
					break;
					
				// Preparing shows the service's now-playing text and the pause button before sound
				// starts. It zeroes the seek bar and time text until a POSITION_CHANGED broadcast
				// reports a position.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");
					break;

				default:
					break;
				}
				
				// Rows are redrawn after every state broadcast, including a state that falls to
				// the default branch.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}		
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0 when it is missing. The time text is updated
				// even when the seek bar has not been looked up yet.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));				
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no_track string. A real title is blanked while
				// the service is stopped, unless the title already shows no_track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getPlayerState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Don't display a now playing string while we're stopped since the
						// user is not listening to anything -- unless we're showing "No track"
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				// A null error message leaves the current title in place.
				String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}	// onReceive
}
