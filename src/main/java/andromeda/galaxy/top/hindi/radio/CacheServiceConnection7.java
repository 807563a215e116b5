package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
   final Radio30868 radio;

   CacheServiceConnection7(Radio30868 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.cacheBound = true;
      // The cache file name is set right after binding, before the shuffle mode is read.
      this.radio.audioCacheService.setCacheFile("Radio30868_cache.dat");
      this.radio.currentShuffleMode();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Disconnecting clears the flag and drops the cache task. audioCacheService keeps its
      // reference.
      this.radio.cacheBound = false;
      this.radio.backgroundTask = null;
      this.radio.currentShuffleMode();
   }
}
