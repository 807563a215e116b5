package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads its state from the named cache file when the connection is
 * made.
 */
final class CacheServiceConnection30886 implements ServiceConnection {

    private final Radio30886 radio;

    CacheServiceConnection30886(Radio30886 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        radio.audioCacheBound = true;
        // The file is loaded right after binding, before anything reads the cache service's
        // entries.
        radio.cacheService.loadCacheFile("Radio30886_cache.dat");
        Radio30886.getCurrentMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.audioCacheBound = false;
        // Cache state tied to the lost service is cleared when the connection drops.
        Radio30886.clearCacheState(radio);
        Radio30886.getCurrentMode();
    }
}
