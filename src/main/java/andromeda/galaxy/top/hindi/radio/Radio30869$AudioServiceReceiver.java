/*
 * Reacts to broadcasts from the audio playback service by updating the radio activity's controls,
 * time text, seek bar and track title. Every action is dropped unless isPlayingThisPlaylist()
 * reports that the service's playlist matches the activity's own, so broadcasts about another
 * playlist leave this screen untouched. State changes also drive the activity's timeUpdater, which
 * is started only on Paused, and they redraw the list so each row follows the new state. The
 * receiver reads and writes the activity's package-visible fields directly.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30869$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio30869 activity;
  
  public Radio30869$AudioServiceReceiver(Radio30869 activity)
  {
    this.activity = activity;
  }

  /**
   * Turns the STATE extra into a PlaybackState. A missing extra, or a name with no matching
   * constant, gives null, so a malformed broadcast skips the switch instead of throwing.
   */
  private static PlaybackState toPlayerState(String name)
  {
    if (name == null)
      return null;
    try
    {
      return PlaybackState.valueOf(name);
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    
    // Only the playlist the service is playing may change this screen. When no service is bound,
    // or the activity holds another playlist, every action is ignored.
    if (activity.isPlayingThisPlaylist())
    {
      if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
        PlaybackState state = toPlayerState(stateName);
        // A null state skips the switch but still reaches the adapter refresh below.
        if (state != null)
        switch (state)
        {
          // Paused is the only state that starts timeUpdater. Each other handled state stops it
          // and makes the time view visible again.
          case Paused:
            activity.updatePlayButtons(false);
            if (activity.timeUpdater != null)
              activity.timeUpdater.start();
            break;
            
          case Playing:
            activity.refreshPlaybackUi();
            activity.updatePlayButtons(true);
            if (activity.timeUpdater != null && activity.timeCurrentView != null)
            {
              activity.timeUpdater.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
            
          // A new track is being prepared, so the title comes from the service, and the seek bar
          // and time text restart at 0:00 before any position broadcast arrives.
          case Preparing:
            if (activity.audioService != null)
              activity.setTrackTitle(activity.audioService.getTrackTitle());
            activity.updatePlayButtons(true);
            if (activity.timeUpdater != null && activity.timeCurrentView != null)
            {
              activity.timeUpdater.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null)
              activity.seekBar.setProgress(0);
            activity.setTimeText("0:00");
            break;
            
          case Stopped:
            // onStop clears the seek bar field, so it is looked up again here before being reset.
            if (activity.seekBar == null)
              activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
            if (activity.seekBar != null)
              activity.seekBar.setProgress(0);
            activity.setTimeText("0:00");
            activity.updatePlayButtons(false);
            if (activity.timeUpdater != null && activity.timeCurrentView != null)
            {
              activity.timeUpdater.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // The title is cleared only when it is not already the no-track text, so that text
            // stays shown after a stop.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
              activity.setTrackTitle("");
            break;
        }

        // Redraws every row so per-track indicators match the new state, even when the state name
        // was not recognised.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          // A missing SEEK_POSITION reads as 0. The seek bar, when present, and the time text both
          // take the same value.
          int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          activity.setTimeText(TimeFormatter.format(position));
        }
      }
      else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String trackTitle = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
        // An empty or missing text falls back to the no-track string. A non-empty text becomes an
        // empty title when the service is stopped and the status is not already the no-track text,
        // the same rule a Stopped state applies.
        if (trackTitle == null || trackTitle.length() == 0)
        {
          trackTitle = activity.getString(R.string.no_track);
        }
        else
        {
          if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
              activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            trackTitle = "";
        }
        activity.setTrackTitle(trackTitle);
      }
      else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action))
      {
        
      }
      else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action))
      {
        // The error message extra replaces the track title. A broadcast without that extra leaves
        // the title as it was.
        String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
        if (filename != null)
          activity.setTrackTitle(filename);
      }
    }
  }
}
