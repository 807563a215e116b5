/*
 * Updates the player screen when the audio service broadcasts a change of playback state,
 * position, now-playing text or an error. It reaches straight into its activity's fields and
 * helpers: seek bar, time text, title, play and pause buttons, the frosting task and the list
 * adapter. Every broadcast is dropped unless the activity's playlist is the one the service holds.
 * The activity creates and registers one instance in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio30891$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and helpers each branch drives; it is set once, in the constructor.
     */
    final Radio30891 activity;

    public Radio30891$AudioServiceReceiver(Radio30891 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // When the service plays a different playlist, this check leaves the screen untouched, so
        // another list's state never moves these controls.
        if (activity.isPlayingPlaylist())
        {
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action))
            {
                String stateText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");

                PlaybackState state = null;

                // A missing or unknown state name leaves state null, and the method returns before
                // the adapter refresh below.
                if (stateText != null)
                {
                    try
                    {
                        state = PlaybackState.valueOf(stateText);
                    }

                    catch (IllegalArgumentException e)
                    {
                        state = null;
                    }
                }

                if (state == null)
                {
                    return;
                }

                switch (state)
                {
                    case Stopped:

                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopFrostingShowTime();

                        // Clears the title on stop unless it already shows the no-track text,
                        // which is kept.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Paused:

                        activity.updatePlayButtons(false);
                        activity.startFrosting();
                        break;

                    case Preparing:

                        // Takes the title from the service as the new track is prepared, then puts
                        // seek bar and time back to zero.
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayButtons(true);
                        activity.stopFrostingShowTime();

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        break;

                    case Playing:

                        // updateProgress shows the service position and, while the service reports
                        // playing, schedules itself again a second later.
                        activity.updateProgress();
                        activity.updatePlayButtons(true);
                        activity.stopFrostingShowTime();
                        break;
                }

                // Redraws the rows after each recognised state so each row's state follows the
                // service.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

            else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // The same position sets the seek bar and is formatted for the time text; a
                    // missing extra counts as 0. When the seek bar is not bound, only the time
                    // text changes.
                    int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }

                else
                {
                    int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            }

            else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");

                // Empty or missing text becomes the no-track string. While the service is stopped,
                // non-empty text blanks the title instead, unless the title already shows the
                // no-track string.
                if (text == null || text.length() == 0)
                {
                    text = activity.getString(R.string.no_track);
                }

                else
                {
                    if (activity.audioService != null)
                    {
                        if (activity.audioService.getState() == PlaybackState.Stopped)
                        {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            {
                                text = "";
                            }
                        }
                    }
                }

                activity.setTrackTitle(text);
            }

            else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action))
            {
            }

            else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action))
            {
                // A non-null error message replaces the track title; a missing one changes
                // nothing.
                String errorMesage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");

                if (errorMesage != null)
                {
                    activity.setTrackTitle(errorMesage);
                }
            }
        }
    }
}
