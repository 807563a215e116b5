/*
 * Stores the bound cache service in Radio30876 and points it at that activity's cache file as soon
 * as the connection arrives. Unlike the cache connection for Radio30877, no bound flag is kept,
 * and disconnect leaves the reference unchanged.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the cache service to the activity and names the cache file of Radio30876.
 */
final class RadioCacheConnection implements ServiceConnection
{
	RadioCacheConnection(Radio30876 radio30876)
	{
		radio = radio30876;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		AudioCacheService audiocacheservice = (AudioCacheService)((ServiceBinder)ibinder).getService();
		radio.audioCacheService = audiocacheservice;
		radio.audioCacheService.setCacheFile("Radio30876_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
	}

	final Radio30876 radio;
}
