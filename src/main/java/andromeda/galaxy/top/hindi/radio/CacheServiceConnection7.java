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
      this.radio.unusedFlag = true;
      // The cache file name is set right after binding, before access$4400 runs.
      this.radio.audioCacheService.setCacheFile("Radio30868_cache.dat");
      Radio30868.access$4400();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Disconnecting clears the flag and calls access$6800. audioCacheService keeps its
      // reference.
      this.radio.unusedFlag = false;
      Radio30868.access$6800(this.radio);
      Radio30868.access$4400();
   }
}
