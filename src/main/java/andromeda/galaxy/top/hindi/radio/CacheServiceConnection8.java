/*
 * Stores the bound cache service on Radio30871, sets audioCacheAvailable and points the service at
 * the Radio30871_cache.dat file. On disconnect it clears the flag and expandTask, but the
 * audioCacheService reference stays.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection
{
	final Radio30871 radio;

	CacheServiceConnection8(Radio30871 r)
	{
		this.radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.radio.audioCacheAvailable = true;
		this.radio.audioCacheService.setCacheFile("Radio30871_cache.dat");
		this.radio.getShuffleMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.radio.audioCacheAvailable = false;
		this.radio.expandTask = null;
		this.radio.getShuffleMode();
	}
}
