/*
 * Turns playback broadcasts from the audio service into updates of a Radio30890 screen: the seek
 * bar, time text, track title, play and pause buttons, and the track list. Each broadcast is
 * handled only while the service plays the activity's own playlist, as isPlayingThisPlaylist
 * reports, so broadcasts about any other playlist leave the screen unchanged. The action string
 * picks the handler, and each handler reads its data from intent extras. The receiver writes
 * straight into the activity's package-private fields and helpers, which look up missing views on
 * first use.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30890$AudioServiceReceiver extends BroadcastReceiver {
    final Radio30890 activity;
    public Radio30890$AudioServiceReceiver(Radio30890 value) {
        activity = value;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingThisPlaylist()) {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact enum constant name, so a missing STATE extra or an
                // unknown name makes it throw before any view is touched.
                PlaybackState state = PlaybackState.valueOf(stateName);

                switch (state) {
                    case Stopped:

                        // Stopped is the only case that looks up the seek bar itself; the other
                        // cases skip it while it is still null.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        // The repeating task is started only by the Paused case; here it is
                        // stopped and the time view made visible again, and both steps are skipped
                        // while the time view has not been looked up yet.
                        if (activity.progressUpdater != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressUpdater.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Clears the title on stop unless it already reads the no_track text;
                        // statusText holds whatever setTrackTitle last wrote.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;

                    case Preparing: {
                        AudioService service = activity.audioService;

                        if (service != null) {
                            // The service's now-playing text is shown while the track is still
                            // preparing, and the buttons already switch to the playing look.
                            activity.setTrackTitle(service.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        if (activity.progressUpdater != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressUpdater.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                    }
                    break;

                    case Playing: {

                        // updateNowPlayingUi refreshes the time and buttons from the service
                        // itself, and schedules the position updater when the service reports
                        // playing.
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressUpdater != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressUpdater.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                    case Paused: {
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressUpdater != null) {
                            // While paused the repeating task runs; any later Stopped, Preparing
                            // or Playing broadcast stops it again.
                            activity.progressUpdater.start();
                        }
                    }
                    break;

                    default:
                        break;
                }

                // Runs after every state change, whichever case matched, so the list rows redraw
                // from the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra counts as 0, and the time text updates even before
                // the seek bar has been looked up.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");

                // An absent or empty text becomes the no_track string. Otherwise, if the service
                // reports Stopped and the title is not already no_track, the title is blanked.
                // Example: text "Song", state Stopped, statusText "Old" gives an empty title.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlaybackState state = activity.audioService.getPlaybackState();

                    if (state == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }

                activity.setTrackTitle(text);
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // The error text replaces the title; an error broadcast without a message leaves
                // the title as it was.
                String msg = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");

                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
