/*
 * Keeps the list activity's playback controls in step with the audio service by reacting to its
 * broadcasts. Each broadcast is dropped unless the activity's playlist matches the service's, so
 * playback of another list never touches this screen. A state change resets or refreshes the seek
 * bar, time label, title and play/pause buttons, then redraws the list rows. A position change
 * moves the seek bar and time label, and a text change or error replaces the title. All view and
 * service state lives in package-visible fields of the activity, which this receiver reads and
 * writes directly.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30919$AudioServiceReceiver extends BroadcastReceiver {
    final Radio30919 activity;

    /**
     * The activity passed here must be the one that registers this receiver, since every update
     * goes to its fields and views.
     */
    public Radio30919$AudioServiceReceiver(Radio30919 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistActive is true only when the service is bound, the activity has a playlist and
        // that playlist matches the service's; otherwise every action below is skipped.
        if (activity.isPlaylistActive()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so the sender must always
                // supply a PlaybackState name.
                PlaybackState playerState = PlaybackState.valueOf(playerStateString);
                switch (playerState) {
                    case Stopped:
                        // The seek bar is looked up again here because onStop clears the field; if
                        // the view is missing the field stays null and the reset is skipped.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track text, so a
                        // stop never erases that placeholder.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Shows the service's now-playing text and the pause button before audio
                    // starts, and puts progress back at the start.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi reads the position from the service and may post the
                        // position runnable; the buttons are then forced to the playing form.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionUpdater != null && activity.currentTimeView != null) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the only state that starts positionUpdater; the other three stop
                    // it and make the time label visible again.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionUpdater != null) {
                            activity.positionUpdater.start();
                        }
                        break;
                }
                // Rows are redrawn after every state change so each row can reflect the new state
                // of the current track.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // SEEK_POSITION defaults to 0 when absent; both branches set the same
                    // formatted time, and only the seek bar update depends on the view being
                    // present.
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    String currentTime = TimeFormatter.format(position);
                    activity.setCurrentTime(currentTime);
                } else {
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    String currentTime = TimeFormatter.format(position);
                    activity.setCurrentTime(currentTime);
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusTitle = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A non-empty text that arrives
                // while the service is stopped is blanked, but only when the shown title is not
                // already the no-track text, which mirrors the Stopped case.
                if (statusTitle == null || statusTitle.length() == 0) {
                    statusTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getPlayerState() == PlaybackState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        statusTitle = "";
                    }
                }
                activity.setTrackTitle(statusTitle);
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
                // No action needed.
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorText != null) {
                    activity.setTrackTitle(errorText);
                }
            }
        }
    }
}
