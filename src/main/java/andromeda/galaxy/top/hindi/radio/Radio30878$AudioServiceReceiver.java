/*
 * Mirrors playback broadcasts from the audio service onto the radio activity's screen. onReceive
 * first checks that the service is playing the activity's own playlist, then branches on the
 * intent action. State changes set the play/pause buttons, the repeating task, the seek bar and
 * the time text, then redraw the list. Position changes move the seek bar and clock, now-playing
 * text sets the title, and errors show their message as the title. It reads and writes the
 * activity's package-private fields directly, and any of those views may be null, so each use is
 * guarded.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30878$AudioServiceReceiver extends BroadcastReceiver {

  /**
   * Activity whose fields this receiver reads and writes; set once in the constructor and never
   * replaced.
   */
  final Radio30878 activity;

  public Radio30878$AudioServiceReceiver(Radio30878 audioActivity) {
    this.activity = audioActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String intentAction = intent.getAction();

    // Broadcasts arriving while the service holds a different playlist, or none, are dropped.
    // isPlayingThisPlaylist also returns false while audioService or playlist is still null.
    if (activity.isPlayingThisPlaylist()) {
      if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(intentAction)) {
        String stateString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
        intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);

        // The STATE extra must be present and must spell a PlaybackState constant, because valueOf
        // throws on null or on an unknown name.
        PlaybackState state = PlaybackState.valueOf(stateString);

        switch (state) {
          // Preparing counts as playing for the buttons, so pause is shown, and the seek bar and
          // clock restart at zero.
          case Preparing:
            {
              if (activity.audioService != null)
                activity.setTrackTitle(activity.audioService.getTrackTitle());
              activity.updatePlayPause(true);
              if (activity.scrollHelper != null && activity.timeCurrentView != null) {
                // Stops the repeating task that the Paused case starts, and makes the time view
                // visible again.
                activity.scrollHelper.stop();

                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
                if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);

                activity.setTimeText("0:00");

                break;
            }
          case Stopped:
            {
              // Only this case looks the seek bar up again when the field is null, which it is
              // after onStop clears it.
              if (activity.seekBar == null)
                  activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);

                if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);

                activity.setTimeText("0:00");

              activity.updatePlayPause(false);
              if (activity.scrollHelper != null && activity.timeCurrentView != null) {
                activity.scrollHelper.stop();

                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
              // statusText holds the last value passed to setTrackTitle; the title is blanked
              // unless it already shows the no-track text.
              if (activity.statusText != null
                  && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  activity.setTrackTitle("");

                break;
            }
          case Playing:
            {
              // updateProgress redraws the time and, while the service plays, schedules
              // timeUpdater one second later.
              activity.updateProgress();
              activity.updatePlayPause(true);
              if (activity.scrollHelper != null && activity.timeCurrentView != null) {
                  activity.scrollHelper.stop();

                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
              break;
            }
          case Paused:
            {
              activity.updatePlayPause(false);
              // Paused is the only state that starts the repeating task rather than stopping it.
              if (activity.scrollHelper != null) activity.scrollHelper.start();

              break;
            }
          default:
            break;
        }

        // Rows are redrawn after every STATE_CHANGED, including states that fall to the default
        // branch.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(intentAction)) {
        // Both branches format the same SEEK_POSITION extra, which defaults to 0. Only moving the
        // seek bar needs the view.
        if (activity.seekBar != null) {
          int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);

          activity.setTimeText(TimeFormatter.format(position));
        } else {
          int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);

          activity.setTimeText(TimeFormatter.format(position));
        }
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
        String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
        // A non-empty text is replaced by "" while the service is stopped and the title is not the
        // no-track text. For example, "Song A" arriving in the Stopped state with statusText "Old"
        // clears the title. A null or empty text becomes the no-track string.
        if (message != null && message.length() != 0) {
          if (activity.audioService != null
              && activity.audioService.getState() == PlaybackState.Stopped
              && activity.statusText != null
              && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            message = "";
          }
        } else {
          message = activity.getString(R.string.no_track);
        }

        activity.setTrackTitle(message);
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(intentAction)) {
        // Nothing to do when the track changes
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(intentAction)) {
        String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
        // A broadcast without a message leaves the current title unchanged.
        if (errorMessage != null) activity.setTrackTitle(errorMessage);
      }
    }
  }
}
