/*
 * Stores the bound cache service on the Radio30905 screen and gives it a fixed file name. On
 * disconnect it clears playlistTask.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect the cache service is pointed at this screen's own
 * cache file.
 */
final class Radio30905CacheServiceConnection implements ServiceConnection
{
	final Radio30905 radio;
	
	Radio30905CacheServiceConnection(final Radio30905 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder that wraps an AudioCacheService, or the casts throw.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.audioCacheService.setCacheFile("Radio30905_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.playlistTask = null;
	}
}
