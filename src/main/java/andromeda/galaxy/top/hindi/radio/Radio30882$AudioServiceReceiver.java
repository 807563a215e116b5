/*
 * Keeps the playlist screen's playback controls in step with broadcasts from the audio service.
 * onReceive first checks that the service is playing this activity's playlist, then branches on
 * the action. A state change sets the play/pause buttons, the progress ticker, the seek bar and
 * the time text. A position change moves the seek bar and the time. Now-playing text and error
 * broadcasts set the title line. The receiver reads and writes the activity's package-visible
 * fields (seekBar, progressTicker, timeCurrentView, statusText, audioService) directly, and the
 * activity creates and registers it in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * BroadcastReceiver for updating the UI in response to status changes broadcast by the audio
 * service.
 */
public class Radio30882$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Held by reference, so every update lands on the live activity's fields and views.
     */
    final Radio30882 activity;

    /**
     * Constructor
     *
     * @param activity The target activity.
     */
    public Radio30882$AudioServiceReceiver(Radio30882 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Turns the state extra into an enum constant, or null when the extra is absent or is not a
     * constant name. Enum.valueOf is case-sensitive and throws IllegalArgumentException, which is
     * caught here, so "Playing" gives PlaybackState.Playing while "playing" gives null. The switch
     * below is then skipped instead of throwing.
     */
    private static PlaybackState toPlaybackState(String name) {
        if (name == null)
            return null;
        try {
            return PlaybackState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast about any other playlist is dropped entirely, including position and error
        // updates, so this list never shows another list's player.
        if (activity.isPlayingThisPlaylist()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                /*
                 * Update the Play/Pause buttons; enable the seek controls as needed.
                 */
                String stateName = intent
                        .getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                PlaybackState state = toPlaybackState(stateName);
                // With a null state no control changes, but the adapter is still notified after
                // the switch.
                if (state != null)
                switch (state) {
                    // Preparing shows the service's now-playing text, shows the pause button,
                    // stops the ticker, and zeroes both the seek bar and the time text before the
                    // new track starts.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        RepeatingTask progressTicker = activity.progressTicker;
                        if (progressTicker != null) {
                            TextView timeCurrentView = activity.timeCurrentView;
                            if (timeCurrentView != null) {
                                // The ticker is stopped only when the time view also exists; the
                                // view is then forced visible so the time stays on screen.
                                progressTicker.stop();
                                timeCurrentView
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                        SeekBar seekBar = activity.seekBar;
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        activity.setTimeDisplay("0:00");
                        break;
                    case Playing:
                        // refreshPlaybackUi reads the current position and, while the service is
                        // playing, posts the progress updater on the time view.
                        activity.refreshPlaybackUi();

                        /*
                         * Hide play button to show pause.
                         */
                        activity.updatePlayPauseButtons(true);

                        progressTicker = activity.progressTicker;
                        if (progressTicker != null) {
                            TextView timeCurrentView = activity.timeCurrentView;
                            if (timeCurrentView != null) {
                                progressTicker.stop();
                                timeCurrentView
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        // Paused is the only state that starts the ticker; Preparing, Playing and
                        // Stopped all stop it.
                        activity.updatePlayPauseButtons(false);
                        progressTicker = activity.progressTicker;
                        if (progressTicker != null) {
                            progressTicker.start();
                        }
                        break;
                    case Stopped: {
                        /*
                         * Reset seek controls.
                         */
                        SeekBar nextSeekBar = activity.seekBar;
                        // onStop clears seekBar, so it is looked up again here and cached.
                        if (nextSeekBar == null) {
                            nextSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            activity.seekBar = nextSeekBar;
                        }
                        if (nextSeekBar != null) {
                            nextSeekBar.setProgress(0);
                        }
                        activity.setTimeDisplay("0:00");

                        /*
                         * Hide pause button to show play.
                         */
                        activity.updatePlayPauseButtons(false);

                        RepeatingTask nextProgressTicker = activity.progressTicker;
                        if (nextProgressTicker != null) {
                            TextView nextTimeCurrentView = activity.timeCurrentView;
                            if (nextTimeCurrentView != null) {
                                nextProgressTicker.stop();
                                nextTimeCurrentView
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked only when it shows something other than the
                        // no-track text, so that placeholder survives a stop.
                        if (activity.statusText != null
                                && !activity.statusText
                                .equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                        break;
                    default:
                        break;
                }

                /*
                 * Notify the list to update its layout in case the playing item changed.
                 */
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // Rows are redrawn for every state broadcast, since the highlighted row may have
                // changed.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                SeekBar nextSeekBar = activity.seekBar;
                if (nextSeekBar != null) {
                    // A missing position extra counts as 0. The same value drives both the seek
                    // bar and the formatted time; when there is no seek bar, only the text is
                    // updated.
                    int position = intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    nextSeekBar.setProgress(position);
                    activity.setTimeDisplay(TimeFormatter.format(position));
                } else {
                    activity.setTimeDisplay(TimeFormatter.format(intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0)));
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                /*
                 * Show the new title. Leave the button icon alone.
                 */
                String title = intent
                        .getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // An empty or missing title shows the no-track text. A real title is replaced by
                // an empty string when the service is stopped and the screen is not already
                // showing the placeholder, which matches the blank title left by the Stopped case.
                if (title == null || title.length() == 0)
                    title = activity.getString(R.string.no_track);
                else if (activity.audioService != null
                        && activity.audioService.getPlaybackState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    title = "";
                activity.setTrackTitle(title);
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update for a track change.
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                /*
                 * Show the error message. Leave the button icon alone.
                 */
                String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
