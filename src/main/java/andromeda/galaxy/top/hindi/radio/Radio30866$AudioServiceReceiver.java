/*
 * Turns playback broadcasts from the audio service into changes on the Radio30866 screen: the play
 * and pause buttons, the seek bar, the elapsed time, the title text and the list rows. Every
 * broadcast is ignored unless the service's playlist matches the activity's, so playback of
 * another playlist never changes this screen. State changes drive the activity's progress
 * controller and redraw the list. Position changes move the seek bar and the time. Text changes
 * and errors go through setTrackTitle, which also records statusText for the saved instance state.
 * The activity registers this receiver in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30866$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The owning activity. This receiver reads and writes its package-visible fields directly:
     * seekBar, progressController, currentTimeView, statusText and audioService. Any of them may
     * be null at the moment a broadcast arrives, which is why each use below is guarded.
     */
    final Radio30866 activity;

    public Radio30866$AudioServiceReceiver (Radio30866 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService is null or holds a non-matching
        // playlist, so broadcasts that arrive before the service is bound are dropped rather than
        // applied to a list they do not describe.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra(
                        "andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra(
                        "andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
                        0);
                // The STATE extra must hold the name of a PlaybackState constant; valueOf throws
                // for a missing or unknown name. States other than the four handled here change no
                // controls, but they still reach the list refresh after the switch.
                switch (PlaybackState.valueOf(playbackState)) {
                    case Paused:
                        // Show the play button and stop the position updates.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressController != null) {
                            this.activity.progressController.stop();
                        }
                        break;

                    // updatePlaybackUi refreshes the title, the elapsed time and the buttons from
                    // the service, and schedules the timed position update when the service
                    // reports it is playing.
                    case Playing:
                        // Refresh the playback controls.
                        this.activity.updatePlaybackUi();

                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressController !=null &&
                                this.activity.currentTimeView != null) {
                            this.activity.progressController.start();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE); // TextView
                        }
                        break;

                    // Preparing is treated like playing for the buttons, but the bar and the clock
                    // restart from zero because the new track has no position yet.
                    case Preparing:

                        // Set the status text.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        // Set the Pause button.
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressController != null &&
                                this.activity.currentTimeView != null) {
                            this.activity.progressController.start();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE); //TextView
                        }

                        // Clear the progress bar.
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        // Display "0:00" for the number of seconds elapsed.
                        this.activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        if (this.activity.seekBar == null) {
                            // onStop clears seekBar, so after the activity restarts it can still
                            // be null when a Stopped state arrives. Looking the bar up again here
                            // lets the reset to zero reach it.
                            this.activity.seekBar = (SeekBar)this.activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        // Display "0:00" for the number of seconds elapsed.
                        String playTime = "0:00";
                        this.activity.setCurrentTime(playTime);

                        // Set the Play button visible.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressController != null &&
                                this.activity.currentTimeView != null) {
                            this.activity.progressController.start();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE); // TextView
                        }

                        // Clear the status text unless it shows the no-track message.
                        if (this.activity.statusText != null &&
                                !this.activity.statusText.equals(
                                        this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Refresh the ListView.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches read the same SEEK_POSITION extra, which defaults to 0 when it is
                // absent, and format it with TimeFormatter. Only the move of the seek bar depends
                // on the bar having been found.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    // Set the current time only.
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra(
                        "andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // Worked cases. A non-empty title that arrives after the service has reached
                // Stopped, while the status shows an error text, becomes an empty string. The same
                // title is kept when the status already shows the no_track message or statusText
                // is null. A null or empty title is replaced by the no_track message.
                if (trackTitle != null &&
                        trackTitle.length() != 0) {
                    // Clear the text if playback has already stopped.
                    if (this.activity.audioService != null &&
                            this.activity.audioService.getPlayerState() == PlaybackState.Stopped) {
                        if (this.activity.statusText != null &&
                                !this.activity.statusText.equals(
                                        this.activity.getString(R.string.no_track))) {
                            trackTitle = "";
                        }
                    }
                } else {
                    trackTitle = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(trackTitle);
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for track changes.
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // Only a non-null message replaces the title. An ERROR broadcast without one
                // leaves the screen unchanged.
                String text = intent.getStringExtra(
                        "andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (text != null) {
                    // Display the error text to the user.
                    this.activity.setTrackTitle(text);
                }
            }
        }
    }
}
