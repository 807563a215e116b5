/*
 * Handles the cache service binding for Radio30890. On connect it stores the service, marks it
 * bound and points it at the activity's own cache file name. On disconnect it clears the bound
 * flag and loadTask.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service connection
final class RadioCacheConnection3 implements ServiceConnection {

	RadioCacheConnection3(Radio30890 radio30890) {
		radio = radio30890;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheBound = true;
		radio.cacheService.setCacheFile("Radio30890_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.loadTask = null;
	}

	private final Radio30890 radio;
}
