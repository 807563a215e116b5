/*
 * Turns the audio service's broadcasts into updates of the owning Radio30865's controls and list.
 * onReceive acts only while the service is playing the activity's own playlist, then branches on
 * the action. State changes set the play/pause buttons, seek bar, time text and monitor timer, and
 * refresh the list adapter. Position changes move the seek bar and time text, now-playing text
 * changes set the track title, and errors show their message as the title. Unknown or malformed
 * state strings are ignored rather than thrown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Respond to playback changes to update the list and the controls
 */
public class Radio30865$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose fields and static helpers every branch of onReceive reads and changes;
	 * the constructor sets it once.
	 */
	final Radio30865 activity;

	public Radio30865$AudioServiceReceiver(Radio30865 parent) {
		activity = parent;
	}

	/**
	 * Maps the extra to a PlaybackState by exact constant name and returns null for a missing or
	 * unknown name, so a bad broadcast cannot throw out of onReceive; for example "Paused" gives
	 * Paused and "paused" gives null.
	 */
	private static PlaybackState toPlaybackState(String value) {
		if (value == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Broadcasts that arrive while the service plays another playlist, or while either side is
		// missing, are dropped whole, so this screen only reflects its own playlist.
		if (activity.isPlayingThisPlaylist()) {
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
				final String playStateValue = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
				final PlaybackState playState = toPlaybackState(playStateValue);
				if (playState != null) {
					switch (playState) {
						// Preparing shows the pause button, stops the monitor and zeroes the seek
						// bar and time; the title is taken from the service only while it is
						// bound.
						case Preparing:
							if (activity.mAudioService != null) {
								Radio30865.showTrackTitle(activity, activity.mAudioService.getNowPlayingText());
							}
							Radio30865.setPlayPauseButtons(activity, true);
							Radio30865.stopMonitor(activity);
							if (activity.mSeekBar != null) {
								activity.mSeekBar.setProgress(0);
							}
							Radio30865.showTimeText(activity, "0:00");
							break;
						// Stopped clears the title only when it shows something other than the
						// no-track text, so that text survives a stop.
						case Stopped:
							Radio30865.resetProgress(activity);
							// Show play rather than pause when not playing
							Radio30865.setPlayPauseButtons(activity, false);
							Radio30865.stopMonitor(activity);
							if (activity.mTrackTitle != null
									&& !activity.mTrackTitle.equals(activity.getString(R.string.no_track))) {
								Radio30865.showTrackTitle(activity, "");
							}
							break;
						// Playing lets updatePlaybackUi reread the title, position and buttons
						// from the service, then shows pause and stops the monitor.
						case Playing:
							Radio30865.showsVideo();
							Radio30865.showsTime();
							activity.updatePlaybackUi();
							Radio30865.setPlayPauseButtons(activity, true);
							Radio30865.stopMonitor(activity);
							break;
						// Of these states only Paused starts the monitor timer; the others stop
						// it.
						case Paused:
							// Show play rather than pause when not playing
							Radio30865.setPlayPauseButtons(activity, false);
							Radio30865.startMonitor(activity);
							break;
						default:
							break;
					}
				}
				// Refresh the list view
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the time text changes; a missing position extra is read
				// as 0.
				if (activity.mSeekBar != null) {
					final int progress = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.mSeekBar.setProgress(progress);
					Radio30865.showTimeText(activity, Radio30865.formatTime(progress));
				} else {
					Radio30865.showsTime();
					final int progress = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					Radio30865.showTimeText(activity, Radio30865.formatTime(progress));
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio30865.showsNowPlayingText();
				// Show the current track, or show that there is no current track
				String title = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// A non-empty title is blanked when the service is stopped and the shown title is
				// not the no-track text, and an empty or missing title becomes the no-track
				// string; for example text "Song" while stopped with title "Song" shown becomes
				// "".
				if (title != null && title.length() != 0) {
					if (activity.mAudioService != null
							&& activity.mAudioService.getPlaybackState() == PlaybackState.Stopped
							&& activity.mTrackTitle != null
							&& !activity.mTrackTitle.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				} else {
					title = activity.getString(R.string.no_track);
				}
				Radio30865.showTrackTitle(activity, title);
			} else if (!"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
					&& "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				// Report the error to the user
				final String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					Radio30865.showTrackTitle(activity, errorMessage);
				}
			}
		}
	}
}
