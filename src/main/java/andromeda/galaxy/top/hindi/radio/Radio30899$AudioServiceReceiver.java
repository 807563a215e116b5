/*
 * Turns the audio service's playback broadcasts into updates on the Radio30899 screen. It reads
 * each action's extras and calls the activity's static helpers for the buttons, title, time label,
 * seek bar and time blinking. Radio30899.onStart creates it with the activity and registers it for
 * the STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR actions,
 * and onStop unregisters it. Every branch first requires that the service is playing the
 * activity's own playlist.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio30899$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and helpers every branch reads and changes; it is set once in the
     * constructor.
     */
    final Radio30899 radio;

    public Radio30899$AudioServiceReceiver(Radio30899 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped unless the service's playlist matches the activity's, so playback
        // of some other playlist never moves these controls or rewrites this title.
        if (this.radio.isPlayingPlaylist()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant:
                // Enum.valueOf throws NullPointerException when the extra is missing and
                // IllegalArgumentException for an unknown name. States other than the four listed
                // change nothing here but still refresh the list below.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing:
                        // Preparing shows the service's now-playing text, switches to the pause
                        // button and restarts the time display at zero before any position
                        // arrives.
                        if (this.radio.audioService != null) {
                            Radio30899.showTrackTitle(this.radio, this.radio.audioService.getNowPlayingText());
                        }
                        Radio30899.showPlayingButtons(this.radio, true);
                        Radio30899.stopTimeBlink(this.radio);
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        Radio30899.showCurrentTime(this.radio, "0:00");
                        break;
                    case Stopped:
                        Radio30899.resetProgress(this.radio);
                        Radio30899.showPlayingButtons(this.radio, false);
                        Radio30899.stopTimeBlink(this.radio);
                        // Keeps the no_track message on screen; any other leftover title is
                        // blanked once playback stops.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            Radio30899.showTrackTitle(this.radio, "");
                        }
                        break;
                    case Playing:
                        // Playing defers to updatePlaybackUi, which reads the position from the
                        // service and schedules the progress updater.
                        this.radio.updatePlaybackUi();
                        Radio30899.showPlayingButtons(this.radio, true);
                        Radio30899.stopTimeBlink(this.radio);
                        break;
                    case Paused:
                        // Paused shows the play button and starts the repeating task, so the time
                        // label blinks until the next state change stops it.
                        Radio30899.showPlayingButtons(this.radio, false);
                        Radio30899.startTimeBlink(this.radio);
                        break;
                    default:
                        break;
                }
                // Redraws every row after any state change so the list reflects the new playback
                // state; the adapter can be missing before the list has been bound.
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is nulled in onStop and only looked up again by resetProgress, so
                // the time label is updated even when there is no bar to move.
                if (this.radio.seekBar != null) {
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    Radio30899.showCurrentTime(this.radio, Radio30899.formatTime(position));
                } else {
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    Radio30899.showCurrentTime(this.radio, Radio30899.formatTime(position));
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // A missing or empty text is shown as the no_track string. A real text is blanked
                // instead when the service reports Stopped and the title is not already no_track,
                // matching what the Stopped state branch shows.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.radio.audioService != null && this.radio.audioService.getState() == PlaybackState.Stopped
                            && this.radio.statusText != null
                            && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.radio.getString(R.string.no_track);
                }
                Radio30899.showTrackTitle(this.radio, nowPlayingText);
            } else if (!"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
                    && "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // Only ERROR broadcasts show their message as the title; TRACK_CHANGED, and an
                // ERROR without a message, leave the screen as it is.
                String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio30899.showTrackTitle(this.radio, errorMessage);
                }
            }
        }
    }
}
