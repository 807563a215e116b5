/*
 * Receives the audio cache service for Radio30877. On connect it stores the service, sets
 * cacheBound and points the service at that activity's own cache file. On disconnect it only
 * clears cacheBound and leaves the service reference in place.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
	implements ServiceConnection
{
	CacheServiceConnection9(Radio30877 radio30877)
	{
		radio = radio30877;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		AudioCacheService audiocacheservice = (AudioCacheService)((ServiceBinder)ibinder).getService();
		radio.audioCacheService = audiocacheservice;
		radio.cacheBound = true;
		radio.audioCacheService.setCacheFile("Radio30877_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		radio.cacheBound = false;
	}

	final Radio30877 radio;
}
