/*
 * Once the cache service connects, its reference is stored on the activity, the bound flag is set
 * and the cache file name is given. A disconnect only clears the bound flag.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
	final Radio30880 radio;
    
	CacheServiceConnection11(Radio30880 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheBound = true;
		
		// Set the file used by the cache service.
		radio.audioCacheService.setCacheFile("Radio30880_cache.dat");
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		// The service reference itself stays on the activity.
		radio.cacheBound = false;
	}
}
