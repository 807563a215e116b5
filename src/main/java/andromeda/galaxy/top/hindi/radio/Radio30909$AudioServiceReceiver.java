/*
 * Maps AudioService broadcasts onto the Radio30909 screen's controls, with the action string
 * choosing the branch. State changes drive the play/pause buttons, the progress indicator, the
 * seek bar and the elapsed time. Position changes move the seek bar and time, while now-playing
 * text and errors set the title. seekBar, progressIndicator, currentTimeView and statusText belong
 * to the activity and any of them may be null, so each is checked before use; a Stopped state may
 * also fill seekBar in.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity from AudioService broadcasts. Every broadcast is ignored unless the service
 * is playing this activity's playlist.
 */
public class Radio30909$AudioServiceReceiver extends BroadcastReceiver {
    final Radio30909 activity;

    public Radio30909$AudioServiceReceiver(Radio30909 activity) {
        this.activity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        // The comparisons below put the constant first, so a null action matches no branch and
        // does nothing.
        String action = intent.getAction();
        if(activity.isPlayingThisPlaylist()) {
            if("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                // A missing state, or a name not in PlaybackState, is dropped without touching the
                // UI.
                if (state == null) {
                    return;
                }
                PlaybackState currentState;
                try {
                    // valueOf is case-sensitive, so the extra must exactly match a constant name
                    // such as "Paused".
                    currentState = PlaybackState.valueOf(state);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch(currentState) {
                    // A new stream is loading, so the seek bar and elapsed time go back to zero.
                    case Preparing: //Loading next stream.
                        // The title is read from the service only while it is bound; the buttons
                        // are updated with true either way.
                        if(activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // The indicator is stopped only when the time view also exists, so the two
                        // always change together.
                        if((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        break;
                    case Stopped: //Press stop button or stream ended.
                        // If the layout has no R.id.seekbar view, findViewById returns null and
                        // the reset below is skipped.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The stopped title is blanked, unless it already shows the no-track
                        // placeholder.
                        if((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing: //Streaming.
                        // The whole playback UI is refreshed first, then the play/pause buttons
                        // are set to true.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused: //Press pause button.
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the indicator. Every other state
                        // stops it and makes the time view visible again.
                        if(activity.progressIndicator != null) {
                            activity.progressIndicator.start();
                        }
                        break;
                }
                // Rows are redrawn after every state change so the playing marker follows the
                // service.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar may still be null, since it is looked up only on Stopped. The
                // elapsed time is updated either way.
                if(activity.seekBar != null) {
                    // A missing extra reads as 0, so the bar resets and the time shows
                    // TimeFormatter's text for 0.
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setElapsedTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.setElapsedTime(TimeFormatter.format(position));
                }
            } else if("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no-track placeholder. While the service is stopped and
                // the title is already blanked, new text is kept blank.
                if((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    // Null and the empty string both become the placeholder text.
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    // For example, with the service stopped and the title blanked by the Stopped
                    // case, an incoming "Song B" becomes "". If the title already shows the
                    // placeholder, the text is shown as sent.
                    if((activity.audioService != null) &&
                            (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) &&
                            (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
            } else if("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // The error message replaces the title. A null message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
