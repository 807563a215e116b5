/*
 * Bridges the binding of AudioService to one Radio30865 screen. On connect it stores the service
 * and the bound flag on the screen, syncs the playlist if needed and refreshes the UI. On
 * disconnect it clears both fields.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the audio service of one Radio30865 screen once bound, and hands it the screen's playlist
 * when the service holds none or another one, carrying over its play-through track.
 */
final class PlayerServiceConnection implements ServiceConnection {

	final Radio30865 activity;

	PlayerServiceConnection(Radio30865 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is a ServiceBinder whose service is an AudioService; any other binder
		// throws ClassCastException.
		activity.mAudioService = (AudioService) ((ServiceBinder) service).getService();
		activity.mBoundService = true;
		// Hands over the playlist only when the screen has one and the service is not already
		// playing it, so reconnecting to a service already playing it leaves that service alone.
		if (activity.mPlaylist != null && !activity.isPlayingThisPlaylist()) {
			Radio30865.syncServicePlaylist(activity, activity.mPlaylist);
		}
		// Runs after both fields are set, so the UI refresh sees the bound service.
		activity.updatePlaybackUi();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the reference makes later screen code see that no service is bound.
		activity.mBoundService = false;
		activity.mAudioService = null;
	}
}
