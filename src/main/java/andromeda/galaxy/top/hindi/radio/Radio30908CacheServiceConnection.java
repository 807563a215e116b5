/*
 * Keeps the Radio30908 screen's cache service reference and its bound flag in step with the
 * binding.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * cacheBound follows the binding; on connect the cache service is pointed at this screen's own
 * cache file.
 */
final class Radio30908CacheServiceConnection implements ServiceConnection
{
	final Radio30908 radio;
	
	Radio30908CacheServiceConnection(final Radio30908 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder that wraps an AudioCacheService, or the casts throw
		// before cacheBound is set.
		radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheBound = true;
		radio.cacheService.setCacheFile("Radio30908_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is lowered, so cacheService keeps its last reference.
		radio.cacheBound = false;
	}
}
