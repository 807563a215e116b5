/*
 * Turns playback broadcasts from the audio service into updates on a Radio30903 screen. State
 * changes toggle the play and pause buttons, the blinking loading indicator, the seek bar and the
 * title. Position broadcasts move the seek bar and the time text, and text and error broadcasts
 * set the title. Every action is dropped unless the screen's playlist matches the service's
 * playlist, so a screen showing another playlist is never repainted by this receiver.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30903$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Screen whose views and helpers each branch updates; the receiver reads and writes its
	 * seekBar, loadingIndicator and timeCurrentView fields directly.
	 */
	final Radio30903 activity;

	public Radio30903$AudioServiceReceiver(Radio30903 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// isPlaylistActive is true only when both the service and the screen's playlist exist and
		// match, so broadcasts about another playlist are ignored here.
		if (activity.isPlaylistActive())
		{
			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");

				// Enum.valueOf throws if the state extra is missing or names no PlaybackState
				// constant.
				PlaybackState state = PlaybackState.valueOf(stateName);

				switch (state)
				{
					case Preparing:
					{
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						// A preparing track counts as playing, so the pause button shows while it
						// buffers.
						activity.updatePlayPauseButtons(true);

						// The indicator blinks the time view while paused; stopping it here and
						// forcing the view visible keeps the reset time readable.
						if (activity.loadingIndicator != null && activity.timeCurrentView != null)
						{
							activity.loadingIndicator.stop();

							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null) activity.seekBar.setProgress(0);

						activity.setTimeText("0:00");

						break;
					}

					case Stopped:
					{
						if (activity.seekBar == null)
						{
							// onStop clears the seek bar reference, so it is looked up again
							// before the reset.
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}

						if (activity.seekBar != null) activity.seekBar.setProgress(0);

						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);

						if (activity.loadingIndicator != null && activity.timeCurrentView != null)
						{
							activity.loadingIndicator.stop();

							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// The title is blanked only when it is not already the no-track text, so
						// that message stays on screen.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}

						break;
					}

					case Playing:
					{
						// updateNowPlaying also posts the one-second time updater while the
						// service reports playing.
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);

						if (activity.loadingIndicator != null && activity.timeCurrentView != null)
						{
							activity.loadingIndicator.stop();

							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						break;
					}

					case Paused:
					{
						activity.updatePlayPauseButtons(false);

						// Only Paused starts the blinking indicator; Preparing, Stopped and
						// Playing stop it.
						if (activity.loadingIndicator != null) activity.loadingIndicator.start();

						break;
					}
				}

				// The list is redrawn after every state change so rows show the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null) adapter.notifyDataSetChanged();

			} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing position extra reads as 0, which resets the seek bar and shows the
					// formatted zero time.
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);

					activity.setTimeText(TimeFormatter.format(position));

				} else
				{
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);

					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String titleText = "";

				titleText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");

				// Null or empty text falls back to the no-track string.
				if (titleText == null || titleText.length() == 0)
				{
					titleText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null)
				{
					PlaybackState state = activity.audioService.getState();

					// While the service is stopped a real title is blanked, as in the Stopped
					// branch, unless the no-track text is showing.
					if (state == PlaybackState.Stopped)
					{
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							titleText = "";
						}
					}
				}

				activity.setTrackTitle(titleText);

			} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action))
			{

			} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action))
			{
				String error = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");

				// Error broadcasts without a message leave the title unchanged.
				if (error != null) activity.setTrackTitle(error);
			}
		}
	}
}
