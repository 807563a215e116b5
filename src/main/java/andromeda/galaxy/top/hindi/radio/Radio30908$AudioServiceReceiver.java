/*
 * Turns playback broadcasts from the audio service into updates of the owning Radio30908 screen.
 * State changes drive the play and pause buttons, the seek bar, the time label and trackHelper.
 * Position changes move the seek bar and time text, now-playing text changes retitle the track,
 * and errors show their message as the title. Every broadcast is ignored unless the activity's
 * playlist is the one the service holds. The receiver writes straight into the activity's
 * package-private fields and may look up the seek bar itself.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30908$AudioServiceReceiver extends BroadcastReceiver {
    final Radio30908 activity;

    public Radio30908$AudioServiceReceiver(Radio30908 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService or the playlist is null, so broadcasts
        // that arrive before binding, or before a playlist exists, are dropped.
        if (activity.isPlayingThisPlaylist()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                // Enum valueOf throws if the STATE extra is missing or names no PlaybackState
                // constant, so the sender must always include a valid name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is being prepared: the buttons switch to pause, trackHelper
                    // stops, the time view is made visible and the clock resets to 0:00 before
                    // playback starts.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        if (activity.trackHelper != null && activity.currentTimeView != null) {
                            activity.trackHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayButtons(true);
                        if (activity.trackHelper != null && activity.currentTimeView != null) {
                            activity.trackHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // trackHelper is started only here, so its repeating task runs only while
                    // paused; every other handled state stops it.
                    case Paused:
                        activity.updatePlayButtons(false);
                        if (activity.trackHelper != null) {
                            activity.trackHelper.start();
                        }
                        break;

                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayButtons(false);
                        if (activity.trackHelper != null && activity.currentTimeView != null) {
                            activity.trackHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already reads the no_track string, which
                        // is then kept.
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after every state broadcast, including states the switch
                // ignores.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                // The position defaults to 0 when the extra is absent; the same value feeds the
                // seek bar and, through TimeFormatter, the time label.
                int newSeekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(newSeekPosition);
                    activity.setTimeText(TimeFormatter.format(newSeekPosition));
                } else {
                    activity.setTimeText(TimeFormatter.format(newSeekPosition));
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown, except that it becomes blank while the service is
                // stopped and the current title isn't no_track. Null or empty text shows no_track.
                if (text != null && text.length() != 0) {
                    if (null != activity.audioService
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if (!"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
                    && "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch, because the first test merely
                // excludes TRACK_CHANGED; TRACK_CHANGED broadcasts pass through with no effect. A
                // null message leaves the title unchanged.
                String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
