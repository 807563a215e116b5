/*
 * Reacts to playback broadcasts from the audio service by updating the activity's title, time
 * text, seek bar, play/pause buttons and list rows. Every action is ignored unless
 * isPlayingThisPlaylist() is true, so broadcasts about another playlist leave this screen
 * untouched. It reads and writes the activity's package-visible fields directly and relies on the
 * activity's lazy view lookups in setTimeText and setTrackTitle when views are still null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30881$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The owning screen; every UI change made here goes through its fields and methods.
	 */
	final Radio30881 activity;

	public Radio30881$AudioServiceReceiver(Radio30881 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Computed once per broadcast; a null service or playlist makes it false, and then nothing
		// below runs.
		boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
		if (isPlayingThisPlaylist) {
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				// The state extra must hold the exact name of a PlaybackState constant; valueOf
				// throws on null or on any other string.
				PlaybackState state = PlaybackState.valueOf(stateStr);
				switch (state) {
					// A new track is loading: show its text, show the pause button, stop the timer
					// and reset the seek bar and time to zero.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.positionTimer != null
								&& activity.currentTimeView != null) {
							activity.positionTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					// The timer runs only while paused; Preparing, Stopped and Playing all stop it
					// and leave the time view visible.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.positionTimer != null) {
							activity.positionTimer.start();
						}
						break;
					case Stopped:
						// seekBar is cleared in the activity's onStop, so it may need looking up
						// again here.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(
											R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.positionTimer != null
								&& activity.currentTimeView != null) {
							activity.positionTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only if it doesn't already show the no-track text,
						// so that message stays on screen.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(
											R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						// refreshPlaybackState re-reads the position and may schedule
						// positionRunnable one second later.
						activity.refreshPlaybackState();
						activity.updatePlayPauseButtons(true);
						if (activity.positionTimer != null
								&& activity.currentTimeView != null) {
							activity.positionTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				} // end switch
				// Rows draw per-track playback state, so the list is redrawn after every state
				// change.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra counts as 0; the seek bar and the time text show
					// the same value.
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED"
							.equals(action)) {
				String nowPlayingText = intent.getStringExtra(
							"andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track message; nonempty text is blanked
				// when the service is stopped and the title isn't already that message.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlaybackState state = activity.audioService.getState();
						if (state == PlaybackState.Stopped) {
							if (activity.statusText != null
									&& !activity.statusText.equals(activity.getString(
											R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
						"andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				// A null message leaves the current title as it is.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	} // end onReceive
}
