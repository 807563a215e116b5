/*
 * On bind, stores the AudioCacheService on the Radio30913 activity, sets cacheBound and points the
 * service at the activity's own cache file. On disconnect, clears cacheBound and loaderTask. Both
 * callbacks end by calling getShuffleMode and discarding its result.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{
    final Radio30913 radio;

    CacheServiceConnection2(Radio30913 radio1)
    {
        radio = radio1;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder has to be a ServiceBinder whose service is an AudioCacheService; otherwise
        // either cast throws ClassCastException.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        radio.cacheService.setCacheFile("Radio30913_cache.dat");
        radio.getShuffleMode();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
        radio.loaderTask = null;
        radio.getShuffleMode();
    }
}
