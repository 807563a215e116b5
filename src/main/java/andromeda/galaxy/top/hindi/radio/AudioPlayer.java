package andromeda.galaxy.top.hindi.radio;

import android.media.MediaPlayer;

/**
 * The MediaPlayer of AudioService, which knows whether its track is prepared and so which
 * commands it can take: a prepared track can pause, and seek when it has a length (a live stream
 * has none).
 */
final class AudioPlayer extends MediaPlayer {

	boolean prepared;

	final boolean supports(PlayerCommand command) {
		switch (command) {
			case PAUSE:
				return prepared;
			case SEEK_TO:
				return prepared && getDuration() > 0;
			default:
				return false;
		}
	}
}
