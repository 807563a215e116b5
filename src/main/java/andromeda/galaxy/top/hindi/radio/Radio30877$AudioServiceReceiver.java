/*
 * Turns the player's broadcasts into updates on the radio activity: playback state, seek position,
 * now-playing text and errors. It writes straight into the activity's package-visible fields
 * (seekBar, currentTimeView, progressHelper, audioService) and calls its title, time and
 * play/pause helpers. Nothing is touched unless the activity's playlist is the one the service
 * holds, so broadcasts about another playlist leave this screen as it is. The activity registers
 * it in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30877$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every update below reads or writes this activity's fields, some
     * of which onStop sets to null.
     */
    final Radio30877 activity;

    public Radio30877$AudioServiceReceiver(Radio30877 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isCurrentPlaylistPlaying needs a bound service, a non-null playlist and isSamePlaylist
        // to match. It is true when the service merely holds this playlist, even if paused or
        // stopped.
        if (activity.isCurrentPlaylistPlaying()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                final String stateStr = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);

                // The extra must be the exact name of a PlaybackState constant; Enum.valueOf
                // throws on a null or unknown name.
                final PlaybackState state = PlaybackState.valueOf(stateStr);
                switch (state) {
                // Preparing resets the time to 0:00 and the seek bar to 0 and shows the pause
                // button. It also stops the repeating task that the Paused case starts and makes
                // the time view visible again.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPause(true);

                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;
                case Stopped:
                    // onStop sets seekBar to null, so the Stopped case looks it up again before
                    // resetting it.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    activity.updatePlayPause(false);

                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // statusText holds the last title passed to setTrackTitle. The title is
                    // cleared only when it is not already the no-track string, so that placeholder
                    // stays on screen.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // updatePlaybackUi refreshes the time and, while the service plays, posts the
                    // one-second timeUpdater.
                    activity.updatePlaybackUi();
                    activity.updatePlayPause(true);

                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayPause(false);

                    // Paused is the only state that starts progressHelper; Preparing, Stopped and
                    // Playing stop it.
                    if (activity.progressHelper != null) {
                        activity.progressHelper.start();
                    }
                    break;
                default:
                    break;
                }

                // Update clip indicators.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // Redraws every row so the per-row indicators follow the new state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same int drives both the seek bar progress and the formatted time text.
                    // With no cached seek bar, only the text changes.
                    final int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no-track string. If the service is Stopped and
                // the screen shows a real title, the new text is replaced by "". For example, a
                // Stopped service, statusText "Song A" and a broadcast of "Song B" leave the title
                // empty.
                if (title == null || title.length() == 0) {
                    title = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getPlaybackState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    title = "";
                }
                activity.setTrackTitle(title);
            } else if (!"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
                    && "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED matches no branch and changes nothing. On ERROR, a non-null
                // message replaces the track title; a null message leaves the title as it was.
                final String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
