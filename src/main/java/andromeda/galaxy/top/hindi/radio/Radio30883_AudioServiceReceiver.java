/*
 * Keeps the radio activity's controls in step with AudioService broadcasts. State changes reset or
 * refresh the seek bar, time text, title, buttons and blink repeater; position broadcasts move the
 * seek bar and time; text broadcasts set the title; errors show their message. Every broadcast is
 * ignored unless the service is on the activity's playlist. It reads and writes the activity's
 * package-private fields directly.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30883_AudioServiceReceiver extends BroadcastReceiver
{
	final Radio30883 radio;
	
	public Radio30883_AudioServiceReceiver(Radio30883 audioActivity)
	{
		super();
		
		radio = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Broadcasts for other playlists are dropped entirely.
		if (radio.isPlayingThisPlaylist())
		{
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);

				// A missing or unknown state name ends handling without redrawing the list.
				PlaybackState stateObj = parseState(state);
				if (stateObj == null)
					return;

				switch (stateObj)
				{
				// Stopped zeroes the seek bar and time, shows play, stops blinking and clears the
				// title unless it already reads no track.
				case Stopped:
				{
					if (radio.seekBar == null)
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);

					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					
					radio.setTimeText("0:00");

					radio.updatePlayPauseButtons(false);

					// Stopping the blink also forces the time view visible; both are skipped if
					// the time view has not been looked up yet.
					if (radio.progressHelper != null && radio.timeCurrentView != null)
					{
						radio.progressHelper.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					String noTrackStr = radio.getString(R.string.no_track);
					if (radio.statusText != null && radio.statusText.equals(noTrackStr) == false)
						radio.setTrackTitle("");
					break;
				}

				// Preparing shows the service's text, shows pause as if playing and resets the
				// position to zero.
				case Preparing:
				{
					if (radio.audioService != null)
						radio.setTrackTitle(radio.audioService.getNowPlayingText());

					radio.updatePlayPauseButtons(true);

					if (radio.progressHelper != null && radio.timeCurrentView != null)
					{
						radio.progressHelper.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					//
					// Reset the seek position.
					//
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
						
					radio.setTimeText("0:00");
					break;
				}

				case Playing:
				{
					// Playing refreshes title, time and the one second time update through
					// updateNowPlaying.
					radio.updateNowPlaying();

					radio.updatePlayPauseButtons(true);

					if (radio.progressHelper != null && radio.timeCurrentView != null)
					{
						radio.progressHelper.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				}

				// Paused starts the blink repeater; the next stopped, preparing or playing state
				// stops it.
				case Paused:
				{
					radio.updatePlayPauseButtons(false);

					//
					// Blink to show that we're waiting.
					//
					if (radio.progressHelper != null)
						radio.progressHelper.start();
					break;
				}
				}

				// After any known state the list is redrawn.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
			{
				// The position extra defaults to 0 when absent; without a seek bar only the time
				// text changes.
				SeekBar seekBar = radio.seekBar;
				if (seekBar != null)
				{
					int progress = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);

					seekBar.setProgress(progress);
					radio.setTimeText(TimeFormatter.formatTime(progress));
				}
				else
				{
					int currentPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.formatTime(currentPosition));
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");

				// Empty text shows the no-track string; while the service is stopped, any other
				// text becomes an empty title unless the title already reads no track.
				if (text == null || text.length() == 0)
					text = radio.getString(R.string.no_track);

				else if (radio.audioService != null)
				{
					PlaybackState state = radio.audioService.getState();
					if (state == PlaybackState.Stopped)
					{
						String noTrackStr = radio.getString(R.string.no_track);
						if (radio.statusText != null && radio.statusText.equals(noTrackStr) == false)
							text = "";
					}
				}
				radio.setTrackTitle(text);
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action))
			{
				// A null message leaves the title as it is.
				String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				if (message != null)
					radio.setTrackTitle(message);
			}
		}		
	}

	/**
	 * Maps a state name to PlaybackState; a null or unknown name gives null instead of throwing.
	 */
	private static PlaybackState parseState(String state)
	{
		if (state == null)
			return null;

		try
		{
			return PlaybackState.valueOf(state);
		}
		catch (IllegalArgumentException x)
		{
			return null;
		}
	}
}
