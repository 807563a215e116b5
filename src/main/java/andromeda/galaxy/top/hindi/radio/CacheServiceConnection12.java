/*
 * Service connection for Radio30881 that stores the bound AudioCacheService, sets cacheBound,
 * points the service at this activity's own cache file and then calls getPlaylistMode. On
 * disconnect it clears the flag and the reference before making the same call.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection
{
	final Radio30881 radio;
	
	CacheServiceConnection12(Radio30881 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder; any other IBinder makes this cast throw
		// ClassCastException.
		radio.cacheService = (AudioCacheService)(((ServiceBinder)service).getService());
		radio.cacheBound = true;
		radio.cacheService.setCacheFile("Radio30881_cache.dat");
		radio.getPlaylistMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheBound = false;
		radio.cacheService = null;
		radio.getPlaylistMode();
	}

}
