/*
 * Bound by Radio30876 through bindService. On connect the order is: service field, flag, playlist
 * sync, progress update, then the paused blink, which also needs progressIndicator to be non-null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps radio.audioService and serviceConnected in step with the binding to the audio service.
 */
final class Radio30876PlayerConnection implements ServiceConnection
{
	Radio30876PlayerConnection(Radio30876 radio30876)
	{
		radio = radio30876;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// Any binder that is not a ServiceBinder over an AudioService makes this cast throw.
		radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		radio.serviceConnected = true;
		// The service takes this playlist unless it plays another one.
		if (radio.playlist != null)
		{
			radio.syncPlaylist(radio.playlist);
		}
		radio.updateProgress();
		// A paused track of this playlist blinks its elapsed time.
		if (radio.isPlaylistPlaying() && radio.audioService.getPlaybackState() == PlaybackState.Paused && radio.progressIndicator != null)
		{
			radio.progressIndicator.start();
		}
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Only the flag changes; the old service reference stays in radio.audioService.
		radio.serviceConnected = false;
	}

	final Radio30876 radio;
}
