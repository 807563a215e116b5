/*
 * Turns playback broadcasts from the audio service into updates of the Radio30874 screen.
 * Radio30874 creates it with itself in onStart, registers it for STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR, and unregisters it in onStop. Every broadcast
 * is dropped unless the service's playlist matches the shown one, so playback of another list
 * never moves these controls. State changes switch the play and pause buttons, start or stop the
 * time blink and refresh the list rows; position and text broadcasts only touch the time and
 * title.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio30874$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * The activity whose fields and views every branch reads and changes; it is fixed at
   * construction.
   */
  final Radio30874 radio;

  public Radio30874$AudioServiceReceiver(Radio30874 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // if list does not match service playlist, do not update play/pause buttons
    // or title or any list icons
    if (radio.isPlayingThisPlaylist()) {
      if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
        String stateName =
            intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
        intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);

        // valueOf needs the STATE extra to be the exact name of a PlaybackState constant; any
        // other name throws IllegalArgumentException.
        PlaybackState state =
            PlaybackState.valueOf(stateName);
        switch (state) {
          // Preparing already shows the pause button and resets the seek bar and clock to zero, so
          // the previous track's position is not shown while the new one loads.
          case Preparing: {
            if (radio.audioService != null) {
              radio.setTrackTitle(radio.audioService.getNowPlayingText());
            }

            radio.updatePlayPauseButtons(true);

            Radio30874.stopProgressAndShowTime(radio);

            if (radio.seekBar != null) {
              radio.seekBar.setProgress(0);
            }
            radio.setTimeText("0:00");
          }
          break;
          // Stopped zeroes the bar and clock, shows the play button and blanks the title, leaving
          // a no_track title as it is.
          case Stopped: {
            Radio30874.resetPlaybackDisplay(radio);
            radio.updatePlayPauseButtons(false);

            Radio30874.stopProgressAndShowTime(radio);

            // clear the title unless it already shows no track
            if (radio.statusText != null) {
              if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                radio.setTrackTitle("");
              }
            }
          }
          break;
          // Playing stops the blink so the ticking time stays visible while updateNowPlaying
          // refreshes title, time and buttons.
          case Playing: {
            // refresh the now playing display
            radio.updateNowPlaying();
            radio.updatePlayPauseButtons(true);

            Radio30874.stopProgressAndShowTime(radio);
          }
          break;
          // Paused starts progressUpdater, the repeating task built on Radio30874VisibilityToggle;
          // the other states call stopProgressAndShowTime, which stops it and makes the time
          // visible again.
          case Paused: {
            radio.updatePlayPauseButtons(false);

            // start progress updates
            if (radio.progressUpdater != null) {
              radio.progressUpdater.start();
            }
          }
          break;
        }

        // update playlist view to reflect the current playing track
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
        // The position extra defaults to 0 when absent and is formatted by TimeFormatter; without
        // a seek bar only the time text changes.
        if (radio.seekBar != null) {
          int playPosition =
              intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          radio.seekBar.setProgress(playPosition);
          radio.setTimeText(TimeFormatter.format(playPosition));
        } else {
          int playPosition =
              intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          radio.setTimeText(TimeFormatter.format(playPosition));
        }
      } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // now playing text changed
        String text =
            intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
        // An empty or missing text becomes no_track. A non-empty text arriving while the service
        // is Stopped is blanked instead, unless the title already reads no_track, matching the
        // Stopped branch above.
        if ((text == null) || (text.length() == 0)) {
          text = radio.getString(R.string.no_track);
        } else if (radio.audioService != null) {
          PlaybackState state = radio.audioService.getState();
          if (state == PlaybackState.Stopped) {
            if (radio.statusText != null) {
              if (!radio.statusText.equals(
                  radio.getString(R.string.no_track))) {
                text = "";
              }
            }
          }
        }
        radio.setTrackTitle(text);
      } else if (!"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
          && "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
        // Only ERROR reaches here, because the first test rules out TRACK_CHANGED, which has no
        // branch of its own. A null message leaves the title unchanged.
        String errorMessage =
            intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");

        if (errorMessage != null) {
          radio.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
