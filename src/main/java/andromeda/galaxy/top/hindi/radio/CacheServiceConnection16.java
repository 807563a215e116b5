package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the cache service binding and points the service at this activity's cache file.
 */
final class CacheServiceConnection16 implements ServiceConnection
{
   /**
    * Constructor
    *
    * @param radio Radio30892 instance using this connection
    */
   CacheServiceConnection16(Radio30892 radio)
   {
      // Store target Radio30892 instance
      this.radio = radio;
   }

   /**
    * Callback for service connection established.
    *
    * @param name Component name of connected service
    * @param binder Service binder
    * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
    */
   public void onServiceConnected(ComponentName name, IBinder binder)
   {
      // Get cache service from binder
      radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      // Despite its name, this flag follows the cache service binding, not the audio service.
      radio.cacheServiceBound = true;
      // Each activity passes its own file name, so the two activities keep separate cache files.
      radio.audioCacheService.setCacheFile("Radio30892_cache.dat");
      radio.getPlaylistMode();
   }

   /**
    * Callback for service disconnected.
    *
    * @param name Component name of connected service
    * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
    */
   public void onServiceDisconnected(ComponentName name)
   {
      radio.cacheServiceBound = false;
      // On disconnect the flag is cleared before the reference is released.
      radio.audioCacheService = null;
      radio.getPlaylistMode();
   }

   private final Radio30892 radio;
}
