/*
 * Service connection that stores the bound cache service on the activity, points it at the
 * Radio30894_cache.dat file and calls radio.getPlaylistMode() on both connect and disconnect. On
 * disconnect the field becomes null, so the cache task skips its work until the next connection.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding; cacheServiceBound is true only while the service is bound.
 */
final class Radio30894CacheConnection implements ServiceConnection
{
	final Radio30894 radio;
	
	Radio30894CacheConnection(Radio30894 r)
	{
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();		
		radio.cacheServiceBound = true;
		radio.cacheService.setCacheFile("Radio30894_cache.dat");
		radio.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		radio.cacheService = null;
		radio.getPlaylistMode();
	}
}
