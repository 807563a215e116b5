/*
 * ServiceConnection that hands a bound AudioCacheService to its Radio30865 screen and takes it
 * back when the connection is lost.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the audio cache service of one Radio30865 screen while it is bound.
 */
final class AudioCacheServiceConnection implements ServiceConnection {

	final Radio30865 activity;

	AudioCacheServiceConnection(Radio30865 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast to ServiceBinder works only for a binder returned by a service in this process.
		activity.mAudioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.mCacheServiceBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.mCacheServiceBound = false;
		activity.mAudioCacheService = null;
		// Both fields are cleared before clearCacheStore runs.
		Radio30865.clearCacheStore(activity);
	}
}
