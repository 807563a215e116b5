/*
 * Binds Radio30867 to the audio cache service. On connect it stores the service, sets
 * cacheAvailable and names a cache file after the activity. On disconnect it clears cacheAvailable
 * and infoTask. Both callbacks then call currentPlaylistMode and ignore its result.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    final Radio30867 radio;

    CacheServiceConnectionAlt(Radio30867 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.cacheAvailable = true;
        this.radio.cacheService.setCacheFile("Radio30867_cache.dat");
        this.radio.currentPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheAvailable = false;
        this.radio.infoTask = null;
        this.radio.currentPlaylistMode();
    }
}
