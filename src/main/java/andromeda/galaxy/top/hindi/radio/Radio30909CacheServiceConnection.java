/*
 * Binds the screen to the cache service. On connect it takes the service from the binder, sets
 * cacheReady and points the service at a fixed cache file. On disconnect it clears cacheReady and
 * trackInfoLoader. Both callbacks end with getShuffleMode.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * cacheReady follows the binding; on connect the cache service is pointed at this screen's own
 * cache file.
 */
final class Radio30909CacheServiceConnection implements ServiceConnection
{
	final Radio30909 radio;
	
	Radio30909CacheServiceConnection(final Radio30909 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheReady = true;
		radio.audioCacheService.setCacheFile("Radio30909_cache.dat");
		radio.getShuffleMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheReady = false;
		radio.trackInfoLoader = null;
		radio.getShuffleMode();
	}
}
