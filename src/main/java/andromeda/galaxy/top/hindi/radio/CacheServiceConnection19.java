/*
 * Keeps Radio30900 linked to the cache service. Connecting stores the service from the binder,
 * sets cacheBound and names the cache file. Disconnecting clears cacheBound and expandTask. Both
 * paths end with getPlaylistMode(), whose result is unused.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the cache service
final class CacheServiceConnection19 implements ServiceConnection {
    final Radio30900 radio;
    
    CacheServiceConnection19(Radio30900 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        radio.audioCacheService.setCacheFile("Radio30900_cache.dat");
        radio.getPlaylistMode();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.expandTask = null;
        radio.getPlaylistMode();
    }
}
