/*
 * Ties Radio30891 to the cache service. A connect publishes the service and sets serviceRunning
 * before naming the cache file. A disconnect clears the flag and expandTask but keeps the service
 * reference.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ***************************************************************************
// *                                                                         *
// * Cache service connection                                                *
// *                                                                         *
// ***************************************************************************

final class Radio30891CacheConnection implements ServiceConnection {

	Radio30891CacheConnection(Radio30891 radio30891) {
		radio = radio30891;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// This cache file name differs from the one Radio30890 uses, so each activity keeps a
		// separate cache.
		radio.serviceRunning = true;
		// Set the cache file name
		radio.audioCacheService.setCacheFile("Radio30891_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared here; the service reference is kept.
		radio.serviceRunning = false;
		// Dropped together with the flag, so a later check of expandTask finds null after a lost
		// connection.
		radio.expandTask = null;
	}

	/**
	 * Set once in the constructor; both callbacks write through it to the activity's fields.
	 */
	private final Radio30891 radio;
}
