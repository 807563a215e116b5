/*
 * Mirrors audio service broadcasts on the owning Radio30915. State changes drive the play and
 * pause buttons, the title, the seek bar and the time text. Position, now-playing text and error
 * broadcasts write those views directly. Every broadcast is ignored unless the service is playing
 * the activity's own playlist, and that is checked again on each call. The receiver reads and
 * writes the activity's package fields and helpers, and only runs while onStart has it registered.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receive status information from the audio service
 */
public class Radio30915$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; all view and service access goes through this reference.
     */
    final Radio30915 activity;
  
    public Radio30915$AudioServiceReceiver(Radio30915 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked on every broadcast, so playback of another playlist leaves this screen's
        // buttons, title and time untouched.
        if (activity.isPlayingThisPlaylist()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = 
                    intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant. A missing extra gives null
                // and an unknown name does not match, and in both cases valueOf throws.
                switch (PlaybackState.valueOf(stateText)) {
                case Playing:
                    activity.updatePlaybackUi();
                    activity.updatePlayButtons(true);
                    if (activity.progressUpdater != null) {
                        if (activity.timeCurrent != null) {
                            activity.progressUpdater.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case Paused:
                    activity.updatePlayButtons(false);
                    if (activity.progressUpdater != null) {
                        activity.progressUpdater.start();
                    }
                    break;
                // A new track is starting: the title comes from the service, the buttons show the
                // playing state, and the seek bar and time are reset to the start.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayButtons(true);
                        if (activity.progressUpdater != null) {
                            if (activity.timeCurrent != null) {
                                activity.progressUpdater.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                    break;
                // onStop clears seekBar, so it is looked up again from the layout before being
                // reset; if the layout has none it stays null.
                case Stopped:
                    if (activity.seekBar == null) {
                        activity.seekBar = 
                            (SeekBar)activity
                                .findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    activity.updatePlayButtons(false);
                        if (activity.progressUpdater != null) {
                            if (activity.timeCurrent != null) {
                                activity.progressUpdater.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                    // Blanks the title unless it already shows the no-track string, so the
                    // placeholder text survives a stop.
                    if (activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                }
                // Rows are redrawn after every state change so each row reflects the new playback
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text gets the position even when there is no seek bar to move.
                if (activity.seekBar != null) {
                    int position =
                        intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else {
                    int position =
                        intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String titleText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string. A real text is still
                // replaced by an empty title when the service is stopped and the title is not
                // already the no-track string.
                if (titleText == null 
                   || titleText.length() == 0)
                {
                    titleText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                    activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))){
                    titleText = "";
                }
                activity.setTrackTitle(titleText);
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // A missing error message leaves the current title as it is.
                String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
