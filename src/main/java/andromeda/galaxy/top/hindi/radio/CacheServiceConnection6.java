/*
 * Binds Radio30866 to the audio cache service. On connect it stores the service, taken from a
 * binder that must be a ServiceBinder, and points it at a cache file named after the activity. On
 * disconnect it drops pendingTask. Both callbacks end by calling getShuffleMode and discard its
 * result.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

    final Radio30866 radio;

    CacheServiceConnection6(Radio30866 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // cacheServiceConnected tracks the cache binding: it is set here and cleared on disconnect.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.cacheServiceConnected = true;
        this.radio.audioCacheService.setCacheFile("Radio30866_cache.dat");
        this.radio.getShuffleMode();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheServiceConnected = false;
        this.radio.pendingTask = null;
        this.radio.getShuffleMode();
    }
}
