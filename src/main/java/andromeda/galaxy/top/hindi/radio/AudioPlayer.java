/*
 * Subclasses MediaPlayer and registers itself as its own prepared listener, so it can set prepared
 * before passing the event on to the service's listener.
 */
package andromeda.galaxy.top.hindi.radio;

import android.media.MediaPlayer;

/**
 * The MediaPlayer of AudioService, which knows whether its track is prepared and so which
 * commands it can take: a prepared track can pause, and seek when it has a length (a live stream
 * has none). It tells the service once the track is prepared.
 */
final class AudioPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {

	private final MediaPlayer.OnPreparedListener listener;
	boolean prepared;

	AudioPlayer(MediaPlayer.OnPreparedListener listener) {
		this.listener = listener;
		setOnPreparedListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		listener.onPrepared(mp);
	}

	final boolean supports(PlayerCommand command) {
		switch (command) {
			case PAUSE:
				return prepared;
			case SEEK_TO:
				// MediaPlayer's getDuration gives -1 when no length is known, so only a prepared
				// track with a positive length can seek.
				return prepared && getDuration() > 0;
			default:
				return false;
		}
	}
}
