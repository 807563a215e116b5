/*
 * Each connect points the cache service at this screen's own cache file, so its entries stay apart
 * from other screens' files. Unlike the audio connection, nothing on screen is refreshed here.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Keeps radio.audioCacheService and cacheBound in step with the binding to the cache service.
final class Radio30875AudioCacheConnection implements ServiceConnection {
    final Radio30875 radio;

    Radio30875AudioCacheConnection(Radio30875 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheBound = true;
        radio.audioCacheService.setCacheFile("Radio30875_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service reference is left in place; only cacheBound reports the lost connection.
        radio.cacheBound = false;
    }
}
