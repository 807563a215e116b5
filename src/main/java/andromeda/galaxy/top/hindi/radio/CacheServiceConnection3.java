package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** ServiceConnection for the audio cache service. */
final class CacheServiceConnection3 implements ServiceConnection
{
	final Radio30918 radio;

	CacheServiceConnection3(Radio30918 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		this.radio.cacheBound = true;
		// The cache file name is set as soon as the service connects.
		this.radio.audioCacheService.setCacheFile("Radio30918_cache.dat");
		this.radio.getPlaylistMode();
		return;
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		this.radio.cacheBound = false;
		// The flag and expandTask are cleared. The audioCacheService field
		// itself is not cleared here.
		this.radio.expandTask = null;
		this.radio.getPlaylistMode();
		return;
	}
}
