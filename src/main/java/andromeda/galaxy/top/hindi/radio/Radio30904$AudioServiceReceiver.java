/*
 * Turns broadcasts from the audio service into updates of the radio activity's title, time text,
 * seek bar, play/pause buttons and list rows. Every broadcast is dropped unless the activity's
 * playlist is the one the service is playing, so playback of another playlist never changes this
 * screen. State changes are mapped to a PlaybackState and switch the buttons, the progress reset
 * and the time-text blinking. Position, now-playing text and error broadcasts each update one part
 * of the display. The receiver reads and writes the activity's package-visible fields directly and
 * goes through its helpers such as setTrackTitle and setTimeText.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listen for broadcasts from the AudioService.
 */
public class Radio30904$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose fields and view helpers every broadcast updates; set once by the
	 * constructor.
	 */
	final Radio30904 radio;

	/**
	 * Constructor. Accepts a reference to the containing activity.
	 * @param activity The parent activity.
	 */
	public Radio30904$AudioServiceReceiver(Radio30904 activity) {
		this.radio = activity;
	}

	/** Handles the current broadcast intent.
	 * @param context The context in which the receiver is running.
	 * @param intent The intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false while the activity has no audio service or no playlist, so
		// broadcasts that arrive before the service connects are dropped.
		if (radio.isPlayingPlaylist()) {
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
				// An absent or unknown state name yields null and the broadcast is dropped before
				// any view or the list adapter is touched.
				PlaybackState state = toPlaybackState(stateName);
				if (state == null) {
					return;
				}
				switch (state) {
					// Preparing shows the service's now-playing text, shows the pause button,
					// stops blinking and zeroes the seek bar and time text for the new track.
					case Preparing: {
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					}
					case Stopped:
						radio.resetProgress();
						radio.updatePlayPauseButtons(false);
						radio.stopBlinking();
						// The title is cleared only when it is not already the no-track text, so a
						// stopped player with no track keeps that message.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						// Paused is the only state that starts the blinking; Preparing, Stopped
						// and Playing all stop it.
						radio.startBlinking();
						break;
					default:
						break;
				}
				// Update track state:
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
				// Update track position:
				if (radio.seekBar != null) {
					// A missing seek position extra defaults to 0, which resets the time text to
					// 0:00; without a seek bar only the time text changes.
					final int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.formatTime(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.formatTime(seekPosition));
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Update track title shown to the user:
				String nowPlayingText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string, while non-empty text
				// becomes empty when the service is stopped and the title was not already the
				// no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						// Explicitly stopped from a previous state.
						nowPlayingText = "";
					}
				}
				radio.setTrackTitle(nowPlayingText);
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				// Handle error - display message:
				String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the current title unchanged.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Converts a state name to the enum and returns null, instead of throwing, for null or any
	 * name valueOf rejects.
	 */
	private static PlaybackState toPlaybackState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
