/*
 * Updates the Radio30885 screen from the audio service's broadcasts, which are matched on their
 * action string. A receiver is made for one activity instance, and it writes straight into that
 * activity's package-visible fields and helpers (seekBar, timeUpdater, timeCurrentView,
 * statusText, setTrackTitle). Every broadcast is dropped unless the service is playing the list
 * this activity shows. State changes become an enum that picks the button, seek bar, time label
 * and timer updates, and then the list rows redraw. Position, now-playing text and error
 * broadcasts update only the time label, seek bar or title.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30885$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor, so each activity instance needs its own receiver; every handler
     * below reads and writes this activity's fields.
     */
    final Radio30885 activity;

    public Radio30885$AudioServiceReceiver(Radio30885 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isServicePlayingPlaylist is false when there is no service, no playlist, or the service
        // is playing a different list, so events from another list never touch this screen's
        // widgets.
        if (activity.isServicePlayingPlaylist() == false) return;

        if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
            intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);

            // The state extra holds an enum constant name, e.g. "Paused" gives
            // PlaybackState.Paused. A missing or unknown name returns here, which also skips the
            // adapter refresh below.
            PlaybackState playbackState = parseState(state);
            if (playbackState == null) return;

            switch (playbackState) {
                // A track is starting: the title is taken from the service, the pause button is
                // shown, and the seek bar and label go back to zero until position broadcasts
                // arrive.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    // Paused starts this timer, so each other state stops it and makes the label
                    // visible again, whatever visibility the timer left it in.
                    if (activity.timeUpdater != null && activity.timeCurrentView != null) {
                        activity.timeUpdater.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    break;

                case Playing:
                    // updatePlaybackUi reads title and position from the service and, while it is
                    // playing, schedules positionUpdater one second later.
                    activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);

                    if (activity.timeUpdater != null && activity.timeCurrentView != null) {
                        // Stop the timer and keep the elapsed time shown
                        activity.timeUpdater.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    break;

                // This is the one state that starts the label timer. Preparing, Playing and
                // Stopped all stop it.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.timeUpdater != null) activity.timeUpdater.start();
                    break;

                case Stopped:
                    // onStop sets seekBar to null, so it is looked up in the layout again before
                    // being reset to zero.
                    if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null) activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);

                    if (activity.timeUpdater != null && activity.timeCurrentView != null) {
                        // Stop the timer and keep the elapsed time shown
                        activity.timeUpdater.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    // Clear the status line text
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // The title is blanked unless it already shows the no-track string. That
                        // string is left in place.
                        activity.setTrackTitle("");
                    }
                    break;
            }

            // Runs after every recognised state so rows can redraw the new play state. The cast
            // throws ClassCastException if the list adapter is not a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // The one position value, 0 when the extra is missing, sets the seek bar progress
                // directly and is also formatted for the label.
                int duration = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(duration);
                activity.setCurrentTimeText(TimeFormatter.format(duration));
            } else {
                // No seek bar; update only the time label
                activity.setCurrentTimeText(TimeFormatter.format(
                        intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0)));
            }
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Missing or empty text shows the no-track string. If the service is stopped and the
            // title is not already that string, the title is cleared. A null statusText keeps the
            // broadcast text.
            String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");

            if (status == null || status.length() == 0) {
                status = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
                // If stopped, clear the status line text
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    status = "";
                }
            }

            activity.setTrackTitle(status);
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
            // An error message replaces the title. A broadcast with no message leaves the title as
            // it was.
            String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
            if (status != null) {
                activity.setTrackTitle(status);
            }
        }
    }

    /**
     * Returns null instead of throwing. The null check comes first because Enum.valueOf throws
     * NullPointerException for null, and an unknown name makes it throw IllegalArgumentException,
     * which is caught.
     */
    private static PlaybackState parseState(String state) {
        if (state == null) return null;
        try {
            return PlaybackState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
