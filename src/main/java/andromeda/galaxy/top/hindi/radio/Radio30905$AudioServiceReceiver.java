/*
 * Keeps the activity's player controls and list in step with the audio service's broadcasts, and
 * does so only while the activity's playlist is the one the service holds. STATE_CHANGED turns the
 * state extra into a PlaybackState and then updates the seek bar, time text, play/pause buttons,
 * paused blinking and title, before redrawing the list. POSITION_CHANGED moves the seek bar and
 * time, NOW_PLAYING_TEXT_CHANGED sets the title and ERROR shows the error message as the title.
 * All of this works through the activity's fields, which onStop sets back to null for the views.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30905$AudioServiceReceiver extends BroadcastReceiver
{

  /*
   * Instance variables.
   */

  final Radio30905 activity;

  /**
   * Constructor.
   */

  public Radio30905$AudioServiceReceiver(Radio30905 group)
  {
    activity = group;
  }

  /*
   * Overriden superclass methods.
   */

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Only handle broadcasts while this activity's playlist is the one being played.
    String action = intent.getAction();
    // isPlaylistPlaying is false when the service or playlist is null or the service holds another
    // playlist, and then every broadcast is dropped.
    boolean completedDifferentTrack = (activity.isPlaylistPlaying() == false);
    if (completedDifferentTrack == false) {
      if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
        intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
        PlaybackState playbackState;
        try {
          // An unknown state name throws IllegalArgumentException and a missing extra throws
          // NullPointerException; both return before any view or the adapter is touched.
          playbackState = PlaybackState.valueOf(state);
        } catch (IllegalArgumentException e) {
          return;
        } catch (NullPointerException e) {
          return;
        }
        switch (playbackState) {
          case Stopped:
            // Reset the progress display.
            if (activity.seekBar == null) {
              // onStop nulls seekBar, so it is looked up again here, and the reset is skipped if
              // the layout has no seek bar.
              activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setTimeText("0:00");
            activity.updatePlayPauseButtons(false);
            // Stopping the blink task and then forcing the time visible keeps a blink that ends
            // mid-cycle from leaving the time hidden; this only happens once timeCurrentView has
            // been looked up.
            if (activity.progressDelayer != null) {
              if (activity.timeCurrentView != null) {
                activity.progressDelayer.stop();
                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
            }
            // The title is cleared unless it already shows the no-track text, so that message
            // survives a stop.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          case Preparing:
            // Show track name in title.
            if (activity.audioService != null) {
              String trackTitle = activity.audioService.getNowPlayingText();
              activity.setTrackTitle(trackTitle);
            }
            activity.updatePlayPauseButtons(true);
            if (activity.progressDelayer != null) {
              if (activity.timeCurrentView != null) {
                activity.progressDelayer.stop();
                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setTimeText("0:00");
            break;
          case Playing:
            // Update the progress display.
            activity.updateProgress();
            activity.updatePlayPauseButtons(true);
            if (activity.progressDelayer != null) {
              if (activity.timeCurrentView != null) {
                activity.progressDelayer.stop();
                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
            }
            break;
          // Paused keeps the last time shown and makes it blink.
          case Paused:
            // Paused keeps the last time text and only starts the blink task, which the other
            // states stop.
            activity.updatePlayPauseButtons(false);
            // Start the blinking.
            if (activity.progressDelayer != null) {
              activity.progressDelayer.start();
            }
            break;
          default:
            break;
        }
        // Update list to indicate new state.
        BaseAdapter audioAdapter = (BaseAdapter) activity.getListAdapter();
        // Every parsed state, including ones no case handles, redraws the rows so they can show
        // the new state.
        if (audioAdapter != null) {
          audioAdapter.notifyDataSetChanged();
        }
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
        // Update progress with the new seek position.
        if (activity.seekBar != null) {
          int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);
          activity.setTimeText(TimeFormatter.format(seekPosition));
        } else {
          // Without a seek bar only the formatted time text moves.
          int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          activity.setTimeText(TimeFormatter.format(seekPosition));
        }
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // Show NOW_PLAYING_TEXT in title.
        String nowPlayingText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
        // A missing or empty text falls back to the no-track string.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = activity.getString(R.string.no_track);
        } else {
          if (activity.audioService != null) {
            // This matches the Stopped case: while the service is stopped, a new text blanks the
            // title unless the title shows the no-track message.
            if (activity.audioService.getState() == PlaybackState.Stopped) {
              if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                nowPlayingText = "";
              }
            }
          }
        }
        activity.setTrackTitle(nowPlayingText);
      } else if (!"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
          && "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
        // Show error message in title.
        String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
        // Only ERROR reaches this branch, and a missing message leaves the title unchanged.
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
