/*
 * Stores the cache service from the binder, marks it bound and gives it a fixed cache file name.
 * On disconnect it clears the bound flag and drops pendingPlaylistTask.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection30886 implements ServiceConnection {

    private final Radio30886 radio;

    CacheServiceConnection30886(Radio30886 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        radio.audioCacheBound = true;
        // The cache file is set right after binding, before getPlaylistMode runs.
        radio.audioCacheService.setCacheFile("Radio30886_cache.dat");
        radio.getPlaylistMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.audioCacheBound = false;
        radio.pendingPlaylistTask = null;
        radio.getPlaylistMode();
    }
}
