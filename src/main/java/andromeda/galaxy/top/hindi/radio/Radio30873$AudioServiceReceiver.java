/*
 * Turns the audio service's broadcasts into updates of the Radio30873 screen: the play and pause
 * buttons, the track title, the seek bar, the elapsed time and its blinking. Every broadcast is
 * ignored unless the service plays the activity's own playlist. STATE_CHANGED switches on the
 * PlaybackState named in its extra and then redraws the rows. POSITION_CHANGED moves the seek bar
 * and the time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio30873$AudioServiceReceiver extends BroadcastReceiver {
		final Radio30873 radio;
		
		public Radio30873$AudioServiceReceiver(Radio30873 r) {
			super();
			
			radio = r;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts about another playlist would put wrong data into these views, so all of
			// them are dropped while the service plays something else.
			if (radio.isPlayingPlaylist()) {
				if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
					String playbackState = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");

					// valueOf throws for a name that isn't a PlaybackState constant, and for a
					// missing extra, so the service must always send a valid state.
					switch (PlaybackState.valueOf(playbackState)) {
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						// Playing, Preparing and Stopped stop the blink and force the time
						// visible, since repeatingTask may have left it hidden while paused.
						if ((radio.repeatingTask != null) && (radio.currentTimeView != null)) {
							radio.repeatingTask.stop();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					case Preparing:
						AudioService service = radio.audioService;

						if (service != null) {
							// While a track prepares, the service's now-playing text stands in as
							// the title.
							radio.setTrackTitle(service.getNowPlayingText());
						}

						radio.updatePlayPauseButtons(true);

						if ((radio.repeatingTask != null) && (radio.currentTimeView != null)) {
							radio.repeatingTask.stop();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (radio.seekBar != null) {
							// A preparing track starts from zero, so the seek bar and the time are
							// reset together.
							radio.seekBar.setProgress(0);
						}

						radio.setTimeText("0:00");
						break;

					case Paused:
						radio.updatePlayPauseButtons(false);

						if (radio.repeatingTask != null) {
							// Only Paused starts the blink of the elapsed time.
							radio.repeatingTask.start();
						}

						break;

					case Stopped:
						// onStop clears seekBar, so it is looked up again here before it is reset.
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}

						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);

						if ((radio.repeatingTask != null) && (radio.currentTimeView != null)) {
							radio.repeatingTask.stop();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}

						// The title is cleared unless it already shows no_track; with a null
						// statusText it is left alone.
						if ((radio.statusText != null) &&
							!radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;

					default:
						break;
					}

					// The rows are redrawn after every state change, whichever state it was.
					BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
					// The position goes to the seek bar as progress and, through TimeFormatter, to
					// the time text; a missing extra counts as 0. Without a seek bar only the text
					// changes.
					if (radio.seekBar != null) {
						int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);

						radio.setTimeText(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(position));
					}
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackInfo = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");

					// Empty or missing text falls back to no_track. Otherwise, after a stop, any
					// title that isn't no_track is blanked, matching the Stopped case.
					if ((trackInfo == null) || (trackInfo.length() == 0)) {
						trackInfo = radio.getString(R.string.no_track);
					} else if ((radio.audioService != null) &&
							(radio.audioService.getPlaybackState() == PlaybackState.Stopped) &&
							(radio.statusText != null) &&
							!radio.statusText.equals(radio.getString(R.string.no_track))) {
						// Keep the status empty once playback has stopped.
						trackInfo = "";
					}
					radio.setTrackTitle(trackInfo);
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do for a track change.
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
					// A missing message leaves the title as it was.
					if (errorMessage != null) {
						radio.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
