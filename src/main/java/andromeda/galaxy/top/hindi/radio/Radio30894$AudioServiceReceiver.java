/*
 * Mirrors audio service broadcasts onto the Radio30894 screen. State changes drive the seek bar,
 * elapsed time, play and pause buttons and playbackController, and position broadcasts update the
 * elapsed time. Text and error broadcasts set the track title. Every broadcast is dropped unless
 * the service is playing this activity's playlist. The receiver reads and writes the activity's
 * package-visible fields directly, so those fields are state shared with Radio30894, which
 * registers it in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30894$AudioServiceReceiver extends BroadcastReceiver {

    final Radio30894 activity;

    public Radio30894$AudioServiceReceiver(Radio30894 Radio30894) {
        activity = Radio30894;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts about another playlist are ignored, so a service playing something else never
        // changes this screen; isPlayingPlaylist is also false while audioService or playlist is
        // null.
        if (!activity.isPlayingPlaylist())
            return;

        if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
            intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
            // The extra holds a PlaybackState constant name, turned back into the enum to pick the
            // branch.
            switch (PlaybackState.valueOf(state)) {
                case Stopped:
                    // seekBar is nulled in onStop, so it is looked up again before being reset to
                    // zero.
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);

                    activity.setCurrentTime("0:00");
                    activity.updatePlayButtons(false);
                    // playbackController is started only for Paused, here and in
                    // PlaylistManagerReceiver, so the other states stop it and leave the elapsed
                    // time visible; both null checks cover views or controllers not yet present.
                    if (activity.playbackController != null && activity.currentTimeView != null) {
                        activity.playbackController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // The title is blanked unless it currently shows the no-track text, which is
                    // left as is.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");

                    break;
                case Playing:
                    activity.updateNowPlaying();

                    activity.updatePlayButtons(true);
                    if (activity.playbackController != null && activity.currentTimeView != null) {
                        activity.playbackController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayButtons(false);
                    if (activity.playbackController != null)
                        activity.playbackController.start();
                    break;
                case Preparing:
                    // While preparing, the service's now-playing text is shown at once and the
                    // position is reset to 0:00 for the coming track.
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());

                    activity.updatePlayButtons(true);
                    if (activity.playbackController != null && activity.currentTimeView != null) {
                        activity.playbackController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;
                default:
                    break;
            }

            // Rows are redrawn after every state change so the list reflects the new playback
            // state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
            // The seek bar takes the raw position, and both branches show it formatted by
            // TimeFormatter, so the elapsed time still updates when the seek bar is missing.
            if (activity.seekBar != null) {
                int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);

                String currentTime = TimeFormatter.format(position);
                activity.setCurrentTime(currentTime);
            } else {
                String currentTime = TimeFormatter.format(intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0));
                activity.setCurrentTime(
                    currentTime
                );
            }
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
            // Null or empty text falls back to the no-track string; otherwise, when the service is
            // stopped and the title is not already the no-track text, the title is blanked so a
            // stopped player does not keep showing an old track name.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null &&
                                 activity.audioService.getState() == PlaybackState.Stopped &&
                                 activity.statusText != null &&
                                 !activity.statusText.equals(activity.getString(R.string.no_track))) {
               nowPlayingText = "";
            }
            activity.setTrackTitle(nowPlayingText);
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do for a track change
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
            // A missing error message leaves the current title unchanged.
            String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
            if (errorMessage != null)
                activity.setTrackTitle(errorMessage);
        }
    }
}
