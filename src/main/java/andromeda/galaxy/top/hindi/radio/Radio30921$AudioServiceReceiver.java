/*
 * Turns playback broadcasts from the audio service into updates of the activity's buttons, title,
 * time text and list. Every broadcast is ignored unless the service currently holds the activity's
 * own playlist. It reads and writes the activity's package-visible fields (seekBar, statusText,
 * audioService) and reaches the activity's private helpers through its static bridge methods.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio30921$AudioServiceReceiver extends BroadcastReceiver {
	final Radio30921 radio;

	public Radio30921$AudioServiceReceiver(Radio30921 activity) {
		super();
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isServicePlayingPlaylist tests which playlist the service owns, not whether audio plays,
		// so broadcasts about another playlist are dropped before any action is checked.
		if (radio.isServicePlayingPlaylist()) {

			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws if the STATE extra is missing or names no constant, so each
				// STATE_CHANGED broadcast needs a valid state name.
				PlaybackState state = PlaybackState.valueOf(stateValue);
				switch (state) {
				case Preparing: {
					if (radio.audioService != null) {
						Radio30921.showTrackTitle(radio, radio.audioService.getNowPlayingText());
					}
					Radio30921.refreshButtons(radio, true);
					Radio30921.stopBlinking(radio);
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					Radio30921.showTimeText(radio, "0:00");
					break;
				}
				case Stopped: {
					Radio30921.resetProgress(radio);
					Radio30921.refreshButtons(radio, false);
					Radio30921.stopBlinking(radio);
					// Blanks the title on stop unless it already shows the no-track text, which is
					// then kept.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						Radio30921.showTrackTitle(radio, "");
					}
					break;
				}
				case Playing: {
					Radio30921.isRefreshDeferred();
					Radio30921.isTimeTextShown();
					radio.refreshProgress();
					Radio30921.refreshButtons(radio, true);
					Radio30921.stopBlinking(radio);
					break;
				}
				case Paused: {
					Radio30921.refreshButtons(radio, false);
					Radio30921.startBlinking(radio);
					break;
				}
				default:
					break;
				}
				// The adapter is notified after every state change, including states the switch
				// ignores.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
				// With a seek bar, the position moves both the bar and the time text; without one,
				// only the text changes. Example: SEEK_POSITION 65000 sets progress 65000 and the
				// text to TimeFormatter.format(65000).
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio30921.showTimeText(radio, Radio30921.formatTime(position));
				}
				else {
					Radio30921.isTimeTextShown();
					int duration = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
					Radio30921.showTimeText(radio, Radio30921.formatTime(duration));
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio30921.isNowPlayingTextShown();
				String trackTitle = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. Non-empty text is
				// blanked instead when the service is stopped and the title is not that
				// placeholder, which matches the Stopped branch above.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = radio.getString(R.string.no_track);
				}
				else {
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						trackTitle = "";
					}
				}
				Radio30921.showTrackTitle(radio, trackTitle);
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				if (message != null) {
					Radio30921.showTrackTitle(radio, message);
				}
			}
		}
	}

}
