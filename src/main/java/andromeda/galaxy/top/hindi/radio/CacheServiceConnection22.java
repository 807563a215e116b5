/*
 * On binding, stores the service taken from the ServiceBinder in radio.cacheService, sets
 * radio.cacheBound and gives the service a cache file; a disconnect only clears cacheBound.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
    implements ServiceConnection
{

    CacheServiceConnection22(Radio30879 radio30879)
    {
        radio = radio30879;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        // Called through the field just assigned, with a file name that differs from the
        // Radio30878 connection's.
        radio.cacheService.setCacheFile("Radio30879_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
    }

    final Radio30879 radio;
}
