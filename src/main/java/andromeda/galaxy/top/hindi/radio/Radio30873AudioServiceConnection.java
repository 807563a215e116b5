/*
 * The platform calls this when bindService connects or loses the audio service. On connect, the
 * screen's playlist is handed over, then the now playing display is refreshed, then the paused
 * blink may start, in that order.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps radio.audioService and serviceBound in step with the binding to the audio service.
 */
final class Radio30873AudioServiceConnection implements ServiceConnection {
	final Radio30873 radio;

	Radio30873AudioServiceConnection(Radio30873 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast needs a ServiceBinder that wraps an AudioService; any other binder throws
		// ClassCastException.
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		// The service takes this playlist unless it plays another one.
		if (radio.playlist != null) {
			radio.syncServicePlaylist(radio.playlist);
		}
		radio.updateNowPlaying();
		// A paused track of this playlist blinks its elapsed time.
		if (radio.isPlayingPlaylist() && (radio.audioService.getPlaybackState() == PlaybackState.Paused) && (radio.repeatingTask != null)) {
			radio.repeatingTask.start();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; radio.audioService still holds the last reference.
		radio.serviceBound = false;
	}
}
