/*
 * Binds a Radio30917 screen to AudioCacheService. On connect it stores the service, sets the bound
 * flag and points the service at this station's cache file. On disconnect it clears the flag and
 * pendingTask. Both paths end by calling getPlaylistMode.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio30917CacheServiceConnection
    implements ServiceConnection
{
    final Radio30917 radio;

    Radio30917CacheServiceConnection(Radio30917 radio1)
    {
        radio = radio1;
    }

    /**
     * The binder must be a ServiceBinder. The cache file name belongs to Radio30917, which keeps
     * its cache apart from the other stations' files.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // The flag set for this binding is audioServiceBound, the same one onServiceDisconnected
        // clears.
        radio.audioServiceBound = true;
        radio.audioCacheService.setCacheFile("Radio30917_cache.dat");
        radio.getPlaylistMode();
    }

    /**
     * Only the flag is cleared here; cacheService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioServiceBound = false;
        radio.pendingTask = null;
        radio.getPlaylistMode();
    }
}
