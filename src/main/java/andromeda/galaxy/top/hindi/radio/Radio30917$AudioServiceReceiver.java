/*
 * Turns playback-service broadcasts into changes on the radio activity's controls by reading and
 * writing its package-private fields directly. A state change resets or resumes the seek bar, time
 * text, play/pause buttons and progress task, and then redraws the list. Position, now-playing
 * text and error broadcasts only update the time or the title.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// Receive player state updates and update our display:
public class Radio30917$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Activity whose fields and helpers this receiver updates; the activity passes itself in
         * when it registers the receiver in onStart.
         */
        final Radio30917 activity;


 public Radio30917$AudioServiceReceiver(Radio30917 target) {
            activity = target;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every action is skipped unless the service is playing this activity's playlist, so
            // broadcasts about another playlist leave this screen alone.
            if (activity.isPlaylistPlaying()) {

            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                    intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);

                    // valueOf throws if the state extra is missing or names no PlaybackState
                    // constant. A valid state not listed below falls to default and only redraws
                    // the list.
                    switch (PlaybackState.valueOf(stateName)) {
                        case Stopped:

                            // Reset the seek bar and time:
                            if (activity.seekBar == null) {
                                // The seek bar is looked up again here because onStop nulls it.
                                activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);
                            activity.setTimeText("0:00");

                            // Stopped shows the play button, stops the progress task and forces
                            // the time view visible. It then blanks the title unless the title is
                            // already the no_track text, so an earlier placeholder stays.
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressHelper != null && activity.currentTimeView != null) {
                                activity.progressHelper.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // Stopped playback always clears now-playing data.
                            if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track)))
                                activity.setTrackTitle("");
                            break;
                        case Preparing:
                            // Preparing shows the service's now-playing text straight away and
                            // puts the controls in playing mode with the time at zero.
                            if (activity.audioService != null)
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());

                            activity.updatePlayPauseButtons(true);
                            if (activity.progressHelper != null && activity.currentTimeView != null) {
                                activity.progressHelper.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);
                            activity.setTimeText("0:00");
                            break;
                        case Playing:
                            activity.refreshPlaybackUi();

                            activity.updatePlayPauseButtons(true);
                            if (activity.progressHelper != null && activity.currentTimeView != null) {
                                activity.progressHelper.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            // Paused is the only state that starts the progress task; every other
                            // listed state stops it.
                            if (activity.progressHelper != null)
                                activity.progressHelper.start();
                            break;
                        default:
                            break;
                    }

                    // Update the list to reflect the new state:
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                    // Redrawing lets each row pick up the new playback state.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                        // The position extra, 0 if missing, drives both the seek-bar progress and
                        // the formatted time text.
                        int msec;

                        if (activity.seekBar != null) {
                            msec = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                            activity.seekBar.setProgress(msec);
                            activity.setTimeText(TimeFormatter.format(msec));
                        } else {
                            msec = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                            activity.setTimeText(TimeFormatter.format(msec));
                        }
                    } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        // A null or empty text shows the no_track placeholder. Otherwise, if the
                        // service has already stopped and the title isn't the placeholder, the
                        // title is blanked instead of showing the text.
                        String nowPlaying = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");

                        // Empty nowPlaying string means clear the view:
                        if (nowPlaying == null || nowPlaying.length() == 0) {
                            nowPlaying = activity.getString(R.string.no_track);
                        } else {

                            // Clear the text if playback is stopped:
                            if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                                    activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track)))
                                nowPlaying = "";
                        }
                        activity.setTrackTitle(nowPlaying);
                    } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {

                        // Track changes need no update here.
                    } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                        String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");

                        // An error message replaces the title; a missing message leaves the title
                        // unchanged.
                        if (message != null) {
                            activity.setTrackTitle(message);
                        }
                    }
            }
  }
}
