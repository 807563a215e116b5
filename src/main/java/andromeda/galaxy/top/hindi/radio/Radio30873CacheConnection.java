/*
 * On connect, stores the audio cache service on the activity, sets cacheReady, points the service
 * at this activity's cache file and then runs updateCacheStates. On disconnect, only the flag is
 * cleared.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio30873CacheConnection implements ServiceConnection {
    final Radio30873 radio;

    Radio30873CacheConnection(Radio30873 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder serviceBinder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) serviceBinder.getService();
        radio.cacheReady = true;
        // Radio30874 uses its own file name, so the two activities keep separate cache data.
        radio.audioCacheService.setCacheFile("Radio30873_cache.dat");
        radio.updateCacheStates();
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service reference is kept; only cacheReady signals that it is gone.
        radio.cacheReady = false;
        return;
    }
}
