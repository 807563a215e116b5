/*
 * Stores the bound cache service on the Radio30906 screen and gives it a fixed file name;
 * disconnect changes nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect the cache service is pointed at this screen's own
 * cache file.
 */
final class Radio30906CacheServiceConnection implements ServiceConnection
{
	final Radio30906 radio;
	
	Radio30906CacheServiceConnection(final Radio30906 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
		// throw.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.audioCacheService.setCacheFile("Radio30906_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
	}
}
