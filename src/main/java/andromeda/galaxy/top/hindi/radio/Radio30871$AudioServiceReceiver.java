/*
 * Turns the audio service's broadcasts into screen updates on the owning activity, but only while
 * the service plays that activity's own playlist. State changes switch the play and pause buttons,
 * the seek bar, the time text and a blinking indicator. Position broadcasts move the seek bar and
 * the time. Text and error broadcasts set the track title. It reads and writes the activity's
 * package-level fields directly, so each view is null-checked or looked up again, because onStop
 * clears some of them.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30871$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor; every broadcast is applied to this activity.
	 */
	final Radio30871 activity;

	public Radio30871$AudioServiceReceiver(Radio30871 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Broadcasts about any other playlist are dropped, so this screen never shows another
		// player's progress.
		if (activity.isPlayingOwnPlaylist()) {
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateText = intent
						.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra(
						"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
				// constant, so the sender must use an exact constant name.
				PlaybackState playbackState = PlaybackState
						.valueOf(stateText);
				switch (playbackState) {

				case Preparing:

					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// Paused starts this indicator; the other states stop it and make the time
					// text visible again.
					if (activity.playbackIndicator != null) {
						if (activity.currentTimeView != null) {
							activity.playbackIndicator.stop();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					// onStop nulls seekBar, so it is looked up again before the reset to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.playbackIndicator != null) {
						if (activity.currentTimeView != null) {
							activity.playbackIndicator.stop();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked only when it is not already the no-track text; a null
					// title is left as it is.
					if ((activity.statusText != null)
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.playbackIndicator != null) {
						if (activity.currentTimeView != null) {
							activity.playbackIndicator.stop();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
					}
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.playbackIndicator != null) {
						activity.playbackIndicator.start();
					}
					break;

				default:
					break;
				}
				// Each state change redraws the list so its rows can reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int time = intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(time);
					activity.setCurrentTime(TimeFormatter
							.format(time));
				} else {
					int time = intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter
							.format(time));
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. Otherwise, while the
				// service is stopped and a real title is showing, the title is blanked instead.
				if ((text == null) || (text.length() == 0)) {
					text = activity
							.getString(R.string.no_track);
				} else if ((activity.audioService != null)
						&& (activity.audioService.getPlaybackState() == PlaybackState.Stopped)
						&& ((activity.statusText != null) && !activity.statusText
								.equals(activity
										.getString(R.string.no_track)))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED"
					.equals(action)) {

			} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
