/*
 * Binds Radio30915 to the cache service. Connect stores the service from the binder, sets
 * cacheServiceConnected, names this activity's cache file and calls getPlaylistMode. Disconnect
 * clears the flag and pendingLoad, then calls getPlaylistMode again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio30915CacheServiceConnection
    implements ServiceConnection
{
    final Radio30915 radio;

    Radio30915CacheServiceConnection(Radio30915 radio1)
    {
        radio = radio1;
    }

    /**
     * The binder must be a ServiceBinder. The cache file name belongs to Radio30915, which keeps
     * its cache apart from the other stations' files.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceConnected = true;
        // The name is a fixed literal, so every connect points the service at the same file.
        radio.cacheService.setCacheFile("Radio30915_cache.dat");
        radio.getPlaylistMode();
    }

    /**
     * Only the flag is cleared here; cacheService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceConnected = false;
        radio.pendingLoad = null;
        radio.getPlaylistMode();
    }
}
