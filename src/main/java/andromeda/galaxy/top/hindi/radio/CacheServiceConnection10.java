/*
 * On binding, unwraps the service from the ServiceBinder into radio.audioCacheService, sets
 * radio.cacheBound and points the service at a cache file; a disconnect only clears cacheBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
    implements ServiceConnection
{

    CacheServiceConnection10(Radio30878 radio30878)
    {
        radio = radio30878;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        // The file name is specific to this screen; the Radio30879 connection passes its own name.
        radio.audioCacheService.setCacheFile("Radio30878_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
    }

    final Radio30878 radio;
}
