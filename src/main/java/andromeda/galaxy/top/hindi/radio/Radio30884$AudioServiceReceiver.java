/*
 * Turns the audio service's broadcasts into screen updates on the activity, and only while the
 * service holds the activity's own playlist. STATE_CHANGED sets the play and pause buttons, the
 * blinking time display and the seek bar, then redraws the list. POSITION_CHANGED moves the seek
 * bar and the time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. All work goes
 * through the activity's package-private fields and static helpers.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio30884$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio30884 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// Every broadcast is ignored unless the service and the activity share the same playlist,
		// so updates about another playlist never touch this screen.
		if (activity.isPlaylistActive()) 
		{
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) 
			{
				String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant: Enum.valueOf
				// throws IllegalArgumentException for any other text and NullPointerException when
				// the extra is missing.
				PlaybackState playbackState = PlaybackState.valueOf(stateName);
				
				switch (playbackState) 
				{
				// Preparing shows the service's now-playing text and the pause button, and rewinds
				// the seek bar and time to zero before any position arrives.
				case Preparing:
					if (activity.audioService != null)			
						Radio30884.showTrackTitle(activity, activity.audioService.getNowPlayingText());
					Radio30884.showPlayState(activity, true);
					Radio30884.stopBlinking(activity);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					Radio30884.showTimeText(activity, "0:00");
					break;
				case Stopped:
					Radio30884.resetProgress(activity);
					Radio30884.showPlayState(activity, false);
					Radio30884.stopBlinking(activity);
					
					// The title is blanked only when it isn't already the no-track placeholder, so
					// that placeholder stays visible after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						Radio30884.showTrackTitle(activity, "");
					break;
				case Playing:
					Radio30884.isSeekEnabled();
					Radio30884.isTimeDisplayEnabled();
					activity.updateNowPlaying();
					Radio30884.showPlayState(activity, true);
					Radio30884.stopBlinking(activity);
					break;
				// Paused shows the play button and starts the timer that drives the blinking time
				// display.
				case Paused:
					Radio30884.showPlayState(activity, false);
					Radio30884.startBlinking(activity);
					break;
				default:
					break;
				}

				// Each handled state change ends with a list redraw so the rows can pick up the
				// new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) 
			{
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					Radio30884.showTimeText(activity, Radio30884.formatTime(position));
				}
				else
				{
					// Without a seek bar the time text is still updated from the same
					// SEEK_POSITION extra.
					Radio30884.isTimeDisplayEnabled();
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					Radio30884.showTimeText(activity, Radio30884.formatTime(position));
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
			{
				Radio30884.isNowPlayingEnabled();
				String nowPlayingText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track placeholder. If the service is
				// stopped, the title is blanked instead, unless it already shows that placeholder.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
				{
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
				}
				Radio30884.showTrackTitle(activity, nowPlayingText);
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) 
			{
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) 
			{
				String errorText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				if (errorText != null)
				{
					Radio30884.showTrackTitle(activity, errorText);
				}
			}
		}
	}
	/**
	 * The activity must be non-null; every branch reads its fields without a null check.
	 */
	public Radio30884$AudioServiceReceiver(Radio30884 radio30884) {
		activity = radio30884;
	}
}
