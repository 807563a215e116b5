/*
 * Receives the cache service once binding completes, stores it on the activity, marks it bound and
 * names its cache file. Disconnect clears the bound flag and trackInfoTask.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
	final Radio30883 radio;

	CacheServiceConnection13(Radio30883 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder; any other binder fails this cast.
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.radio.cacheServiceBound = true;
		this.radio.audioCacheService.setCacheFile("Radio30883_cache.dat");
		this.radio.getPlaylistMode();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheServiceBound = false;
		this.radio.trackInfoTask = null;
		this.radio.getPlaylistMode();
	}
}
