/*
 * Tracks the cache service for Radio30903. Connecting stores the service, sets serviceReady and
 * names its cache file. Disconnecting clears serviceReady and pendingHolder but leaves
 * audioCacheService set.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection {
  final Radio30903 radio;

  CacheServiceConnection20(final Radio30903 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    radio.serviceReady = true;
    // The file name is per activity, and Radio30904 passes a different one.
    radio.audioCacheService.setCacheFile("Radio30903_cache.dat");
    radio.getPlaybackMode();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceReady = false;
    radio.pendingHolder = null;
    radio.getPlaybackMode();
  }
}
