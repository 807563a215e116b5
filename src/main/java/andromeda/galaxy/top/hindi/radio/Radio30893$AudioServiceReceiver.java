/*
 * Turns the audio service's broadcasts into updates of the Radio30893 screen it was constructed
 * with, reading and writing that activity's package-private fields directly. Every broadcast is
 * ignored unless the activity's playlist holds the same tracks as the service's playlist. A
 * STATE_CHANGED broadcast sets the play/pause buttons, the position updater, the seek bar and the
 * time label for the new state, then redraws the list. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED
 * and ERROR each update one element. Any view field may be null here, because the activity looks
 * views up lazily and clears some of them in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30893$AudioServiceReceiver extends BroadcastReceiver {
  final Radio30893 activity;

  public Radio30893$AudioServiceReceiver(Radio30893 _activity) {
    activity = _activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // isPlayingThisPlaylist also needs a bound audioService and a loaded playlist, so broadcasts
    // that arrive before binding or before the playlist loads change nothing.
    if (activity.isPlayingThisPlaylist()) {
      if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
        String stateString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
        intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);

        // valueOf throws on a null or unknown name, so the STATE extra must be a PlaybackState
        // constant name.
        switch (PlaybackState.valueOf(stateString)) {
          // The track is being prepared.
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            // updatePlayPauseButtons(true) shows the pause button only when the service still
            // plays this playlist; it rechecks that itself.
            activity.updatePlayPauseButtons(true);
            if (activity.positionUpdater != null && activity.currentTimeView != null) {
              // Stops the indicator and shows the current time.
              activity.positionUpdater.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            break;

          case Playing:
            // updatePlaybackState re-reads the position from the service and posts the one-second
            // progress runnable while playing.
            activity.updatePlaybackState();
            activity.updatePlayPauseButtons(true);

            if (activity.positionUpdater != null && activity.currentTimeView != null) {
              // Stops the indicator and shows the current time.
              activity.positionUpdater.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;

          // The track has been paused.
          case Paused:
            // Paused is the only state that starts the repeating positionUpdater task; the other
            // states stop it and make the time view visible again.
            activity.updatePlayPauseButtons(false);
            if (activity.positionUpdater != null) {
              activity.positionUpdater.start();
            }
            break;

          // The track has been stopped.
          case Stopped:
            // onStop clears seekBar, so the view is looked up again before it is reset to 0.
            if (activity.seekBar == null) {
              activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            activity.updatePlayPauseButtons(false);
            if (activity.positionUpdater != null && activity.currentTimeView != null) {
              // Stops the indicator and shows the current time.
              activity.positionUpdater.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }

            // Clears the title unless it already shows the no-track text.
            if (activity.statusText != null && !activity.statusText
                    .equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;

          default:
            break;
        }

        // Refreshes the list.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        // The list is redrawn after every STATE_CHANGED, including states that fall to default, so
        // rows reflect the current state.
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
        // Updates the position and the SeekBar.
        if (activity.seekBar != null) {
          // The same SEEK_POSITION value sets the seek bar progress and, formatted by
          // TimeFormatter, the time label; a missing extra reads as 0.
          int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          String time = TimeFormatter.format(position);
          activity.setCurrentTime(time);
        } else {
          // Without a seek bar, only the time label follows the position.
          int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          activity.setCurrentTime(TimeFormatter.format(position));
        }
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
        // A null or empty text falls back to the no_track string.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else {
          // A non-empty text is blanked while the service is Stopped, unless the title already
          // shows no_track. With a Stopped service and the title "Song", the title becomes empty,
          // as in the Stopped case above; if the title already shows no_track, the new text is
          // shown.
          if (activity.audioService != null &&
                  activity.audioService.getState() == PlaybackState.Stopped) {
            if (activity.statusText != null &&
                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
              text = "";
            }
          }
        }

        activity.setTrackTitle(text);
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
        String msg = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
        // A missing message leaves the current title unchanged.
        if (msg != null) {
          activity.setTrackTitle(msg);
        }
      }
    }
  }
}
