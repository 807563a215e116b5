/*
 * Turns audio service broadcasts into updates on the owning activity: the play state, the seek
 * position, the now-playing text and error messages. Every action is dropped unless the activity's
 * displayed playlist is the one the service plays. Broadcasts about another playlist therefore
 * leave this screen untouched. After a state change the list adapter is told to redraw, so the
 * rows can reflect the new state.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives audio service state and track broadcasts.
 */
public class Radio30920$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity we update.
	 */
	final Radio30920 activity;

	/**
	 * Constructor.
	 */
	public Radio30920$AudioServiceReceiver(Radio30920 activity) {
		// The receiver keeps this reference for its whole life, and every branch below reads and
		// writes the activity's package-visible fields directly.
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlaylistActive()) {
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender must always
				// supply a valid PlaybackState name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				// The new track's text and the pause button are shown, and the bar and clock are
				// rewound to 0:00 before any audio arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressHelper();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressHelper();

					// The title is cleared only when it holds real text, so the "no track"
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressHelper();
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the helper; Preparing, Stopped and
					// Playing all stop it again.
					activity.startProgressHelper();
					break;

				default:
					break;
				}

				// Runs after every state, so the rows can show which item is now preparing,
				// playing, paused or stopped.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar may not have been looked up yet, but the time text is updated in
				// both branches.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the "no track" string. While the service is
				// stopped and the title shows real text, the title is blanked instead of showing
				// stale text.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
				         activity.audioService.getState() == PlaybackState.Stopped &&
				         activity.statusText != null &&
				         !activity.statusText.equals(activity.getString(R.string.no_track))) {
					title = "";
				}

				activity.setTrackTitle(title);
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
