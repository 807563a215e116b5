/*
 * On connect, stores the audio cache service on the activity, sets cacheFlag and points the
 * service at this activity's cache file. On disconnect, only the flag is cleared. Unlike the
 * Radio30873 connection, it does not refresh cache states on connect.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio30874CacheConnection implements ServiceConnection {
    final Radio30874 radio;

    Radio30874CacheConnection(Radio30874 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder serviceBinder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) serviceBinder.getService();
        radio.cacheFlag = true;
        radio.audioCacheService.setCacheFile("Radio30874_cache.dat");
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service reference is kept; only cacheFlag signals that it is gone.
        radio.cacheFlag = false;
        return;
    }
}
