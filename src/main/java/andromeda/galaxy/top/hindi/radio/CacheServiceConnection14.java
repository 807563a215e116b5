package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Class used to handle connecting to the audio cache service.
 */
final class CacheServiceConnection14 implements ServiceConnection
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;
	
	CacheServiceConnection14(final Radio30889 radio)
	{
		super();
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(final ComponentName cn, 
		final IBinder service)
	{
		// The binder must be a ServiceBinder. The cache file is set right after binding, before
		// any other use.
		this.radio.cacheService = (AudioCacheService)
			((ServiceBinder)service).getService();
		this.radio.cacheServiceBound = true;
		this.radio.cacheService.setCacheFile(
			"Radio30889_cache.dat");
		this.radio.getShuffleMode();
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName cn)
	{
		this.radio.cacheServiceBound = false;
		// The service reference is dropped after the bound flag is already false.
		this.radio.cacheService = null;
		this.radio.getShuffleMode();
	}
}
