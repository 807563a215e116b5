/*
 * Mirrors the audio service's broadcasts onto the Radio30906 screen. State changes swap the play
 * and pause buttons, reset the seek bar and time label, and start or stop the repeating time task.
 * Position updates move the seek bar and the time text, while now-playing text and error messages
 * go into the track title. Every broadcast is dropped unless the activity's playlist is the one
 * the service holds, so player state from another list never touches this screen. The activity
 * registers the receiver in onStart and unregisters it in onStop, and the receiver writes straight
 * into the activity's package-visible fields.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30906$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields this receiver reads and updates; fixed for the receiver's
     * lifetime by the constructor.
     */
    final Radio30906 activity;
    
    public Radio30906$AudioServiceReceiver(Radio30906 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is true only when a service is bound and its playlist is the same as
        // the activity's; otherwise every action, including errors, is ignored.
        if (this.activity.isPlayingPlaylist()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                // The STATE extra must carry a PlaybackState name; valueOf throws on null or unknown
                // text.
                switch (PlaybackState.valueOf(stateName)) {
                    // Playing: refresh the title and time from the service (which also schedules
                    // the progress updater) and show the pause button instead of play.
                    case Playing:
                        this.activity.refreshPlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        // After the repeating time task is stopped, the time label is forced
                        // visible so that playback always shows the time.
                        if (this.activity.controlsHider != null && this.activity.currentTimeView != null) {
                            this.activity.controlsHider.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        // The seek bar reference is cleared in onStop, so it is looked up again
                        // before being reset to 0.
                        if (this.activity.seekBar == null)
                            this.activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.controlsHider != null && this.activity.currentTimeView != null) {
                            this.activity.controlsHider.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A null title or the no_track text is kept; any other title is blanked
                        // once playback stops.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                            this.activity.setTrackTitle("");
                        break;
                    // Paused: show the play button and start the repeating time task, which
                    // onStart-driven refreshes do not start on their own.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.controlsHider != null)
                            this.activity.controlsHider.start();
                        break;
                    // Preparing: the title comes from the service's now-playing text, the pause
                    // button shows, and the seek bar and time restart from 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                            this.activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.controlsHider != null && this.activity.currentTimeView != null) {
                            this.activity.controlsHider.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        this.activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list rows so that they are rebuilt against the
                // new player state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 when missing; the time label is updated even when
                // the seek bar view is absent.
                if (this.activity.seekBar != null) {
                    int seekPos = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPos);
                    this.activity.setCurrentTime(TimeFormatter.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string. Non-empty text is blanked
                // when the service reports Stopped and the current title is not no_track; for
                // example, text "Song A" arriving while stopped with the title "Song B" sets the
                // title to empty.
                boolean useNoTrackDescription = false;
                if (nowPlaying == null || nowPlaying.length() == 0)
                    useNoTrackDescription = true;
                else {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlaying = "";
                }
                if (useNoTrackDescription)
                    nowPlaying = activity.getString(R.string.no_track);
                activity.setTrackTitle(nowPlaying);
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
                
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // A null error message leaves the current title unchanged.
                String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
