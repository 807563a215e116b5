/*
 * Turns playback broadcasts from the audio service into updates of the Radio30889 screen: the seek
 * bar, elapsed time, track title, play/pause buttons and the progress indicator. The activity
 * constructs it with itself and registers it in onStart for the state, position, now-playing text,
 * track and error actions, then unregisters it in onStop. Every update writes straight into the
 * activity's package-private fields. All of it is skipped unless the service is playing the
 * activity's own playlist, so broadcasts about another list leave this screen alone.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30889$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio30889 radio;

    public Radio30889$AudioServiceReceiver(Radio30889 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService or playlist is null, so broadcasts
        // that arrive before the service connects are dropped, not queued.
        if (radio.isPlayingThisPlaylist())
        {
            String value = null;
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) 
            {
                String playbackState = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws NullPointerException when the STATE extra is
                // missing and IllegalArgumentException for an unknown name. States other than the
                // four below only reach the adapter refresh.
                switch (PlaybackState.valueOf(playbackState))
                {
                    case Stopped:
                        // onStop clears the seek bar reference, so it is looked up again here
                        // before being reset to zero.
                        if (radio.seekBar == null)
                        {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        if (radio.progressIndicator != null && radio.timeCurrentView != null)
                        {
                            radio.progressIndicator.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no_track string, so that placeholder survives a stop.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            radio.setTrackTitle("");
                        }
                        break;
                        
                    case Playing:
                        radio.updateProgress();
                        radio.updatePlayButtons(true);
                        if (radio.progressIndicator != null && radio.timeCurrentView != null)
                        {
                            radio.progressIndicator.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                        
                    case Paused:
                        radio.updatePlayButtons(false);
                        // Pausing starts the repeating progressIndicator task. Stopped, Playing
                        // and Preparing stop it and make the elapsed time view visible again.
                        if (radio.progressIndicator != null)
                        {
                            radio.progressIndicator.start();
                        }
                        break;
                        
                    case Preparing:
                        if (radio.audioService != null)
                        {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.progressIndicator != null && radio.timeCurrentView != null)
                        {
                            radio.progressIndicator.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                        
                    default:
                        break;
                }
                // Every state broadcast, unmatched states included, ends by redrawing the list
                // rows.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
            {
                // The SEEK_POSITION extra defaults to 0. The time text is updated whether or not a
                // seek bar exists; the bar is updated only when one does.
                if (radio.seekBar != null)
                {
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                value = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. A real text is swapped for
                // an empty title when the service reports Stopped and the shown title is not
                // already no_track, so a stopped player does not keep the old track name.
                if (value != null && value.length() != 0)
                {
                    if (radio.audioService != null 
                            && radio.audioService.getState() == PlaybackState.Stopped
                            && (radio.statusText != null 
                            && !radio.statusText.equals(radio.getString(R.string.no_track))))
                    {
                        value = "";
                    }
                }
                else
                {
                    value = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(value);
            }
            else if (!"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
                    && "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action))
            {
                value = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (value != null)
                {
                    radio.setTrackTitle(value);
                }
            }
        }
    }
}
