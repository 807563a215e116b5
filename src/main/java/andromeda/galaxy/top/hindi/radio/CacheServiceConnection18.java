/*
 * Binds a Radio30899 activity to its audio cache service: on connect it stores the service, sets
 * the bound flag, points the service at its cache file and calls getShuffleMode; on disconnect it
 * clears the flag, calls clearCacheStore and calls getShuffleMode again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    final Radio30899 radio;

    CacheServiceConnection18(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so a binder of
        // any other type throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.setCacheFile("Radio30899_cache.dat");
        radio.getShuffleMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioCacheBound = false;
        Radio30899.clearCacheStore(radio);
        radio.getShuffleMode();
    }
}
