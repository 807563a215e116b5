/*
 * Tracks the cache service for Radio30904. Connecting stores the service, sets cacheServiceBound
 * and names its cache file. Both callbacks then call getShuffleMode.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo implements ServiceConnection {
  final Radio30904 radio;

  CacheServiceConnectionTwo(final Radio30904 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    radio.cacheServiceBound = true;
    // The file name carries this activity's class name, so it differs from the one Radio30903
    // uses.
    radio.audioCacheService.setCacheFile("Radio30904_cache.dat");
    radio.getShuffleMode();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // audioCacheService stays set after a disconnect, so cacheServiceBound is the flag to check.
    radio.cacheServiceBound = false;
    radio.getShuffleMode();
  }
}
