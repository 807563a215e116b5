package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the cache service binding and gives it this activity's own cache file.
 */
final class SecondCacheServiceConnection implements ServiceConnection
{
   SecondCacheServiceConnection(Radio30893 radio)
   {
      this.radio = radio;
   }

   /**
    * Callback for service connection established.
    * @param cn Component name of connected service
    * @param ib Service binder
    * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
    * android.os.IBinder)
    */
   public void onServiceConnected(ComponentName cn, IBinder ib)
   {
      // Get cache service from binder
      radio.cacheService = (AudioCacheService)((ServiceBinder)ib).getService();
      // cacheAvailable follows this binding and is cleared again on disconnect.
      radio.cacheAvailable = true;
      // This file name differs from the other activity's, so the two caches stay separate.
      radio.cacheService.setCacheFile("Radio30893_cache.dat");
      radio.getPlaylistMode();
   }

   /**
    * Callback for service disconnected.
    * @param cn Component name of connected service
    * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
    */
   public void onServiceDisconnected(ComponentName cn)
   {
      radio.cacheAvailable = false;
      // The flag is cleared before the reference is released.
      radio.cacheService = null;
      radio.getPlaylistMode();
   }

   private final Radio30893 radio;
}
