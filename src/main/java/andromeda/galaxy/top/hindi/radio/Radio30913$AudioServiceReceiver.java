/*
 * Turns the audio service's broadcasts into updates on the Radio30913 screen, but only while the
 * service is playing the activity's own playlist. State changes switch the play and pause buttons,
 * reset or keep the seek bar and time label, start or stop the autoHider blinker and redraw the
 * list. Position changes move the seek bar and time text, and text changes and errors replace the
 * track title. It writes straight into the activity's package-visible fields and lazily looked-up
 * views, so each step allows those views to be null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30913$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every broadcast updates; it is fixed at construction.
     */
    final Radio30913 activity;

    public Radio30913$AudioServiceReceiver(Radio30913 radioActivity) {
        super();
        this.activity = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts from a service that is playing some other playlist are dropped entirely, so
        // this screen shows no progress from another list.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to hold an exact PlaybackState constant name; a missing
                // or unknown name throws instead of reaching the default case.
                switch (PlaybackState.valueOf(playbackState)) {
                    // Preparing takes the title from the service, shows the pause button, and pins
                    // the time label visible at 0:00 with the seek bar at zero.
                    case Preparing:

                        if (this.activity.audioService != null)
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.autoHider != null && this.activity.timeCurrentView != null) {
                            this.activity.autoHider.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        this.activity.setTimeText("0:00");

                        break;

                    case Stopped:
                        // onStop clears seekBar, so the Stopped case looks it up again before
                        // resetting it.
                        if (this.activity.seekBar == null)
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);

                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        this.activity.setTimeText("0:00");

                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.autoHider != null && this.activity.timeCurrentView != null) {
                            this.activity.autoHider.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // After a stop the title is blanked unless it already shows the no_track
                        // text, which keeps that placeholder visible.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                            this.activity.setTrackTitle("");

                        break;

                    // updateNowPlaying refreshes the time and, while the service plays, schedules
                    // the one-second updater; the time label is then kept visible.
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.autoHider != null && this.activity.timeCurrentView != null) {
                            this.activity.autoHider.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:

                        // Paused hands the time label to autoHider's repeating task instead of
                        // forcing it visible.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.autoHider != null)
                            this.activity.autoHider.start();
                        break;

                    default:
                        break;
                }
                // Every state change redraws the list rows, so rows that depend on playback state
                // are rebuilt.
                BaseAdapter playlistAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.notifyDataSetChanged();
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {

                if (this.activity.seekBar != null) {
                    // SEEK_POSITION defaults to 0 and is formatted by TimeFormatter for the label;
                    // the seek bar is moved only when it exists.
                    int sPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(sPosition);
                    this.activity.setTimeText(TimeFormatter.format(sPosition));
                } else {
                    int sPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    this.activity.setTimeText(TimeFormatter.format(sPosition));
                }

            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing or empty text falls back to no_track. A real text is still replaced by
                // an empty title when the service is stopped and the title shows something other
                // than no_track, which matches the blanking done for Stopped.
                String text = this.activity.getString(R.string.no_track);
                String stringExtra = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                if (stringExtra == null || stringExtra.length() == 0) {
                    stringExtra = text;
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(text)) {
                    stringExtra = "";
                }
                this.activity.setTrackTitle(stringExtra);
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // An error shows its message in the title only when the message extra is present;
                // otherwise the title stays as it was.
                String localized = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (localized != null) {
                    this.activity.setTrackTitle(localized);
                }

            }
        }
    }
}
