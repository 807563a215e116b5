/*
 * Service connection for Radio30882 that stores the bound AudioCacheService, sets
 * cacheServiceBound, gives the service a cache file separate from Radio30881's and calls
 * getShuffleMode. On disconnect it clears cacheServiceBound and pendingTask, then calls
 * getShuffleMode again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection
{
	final Radio30882 radio;
	
	CacheServiceConnectionAlt2(Radio30882 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)(((ServiceBinder)service).getService());
		radio.cacheServiceBound = true;
		radio.audioCacheService.setCacheFile("Radio30882_cache.dat");
		radio.getShuffleMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		radio.pendingTask = null;
		radio.getShuffleMode();
	}

}
