/*
 * Connects a Radio30922 owner to the audio cache service. It stores the service and a bound flag
 * on the owner, and clears the flag again on disconnect.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

    CacheServiceConnection4(Radio30922 owner) {
        radio = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioCacheService = ((AudioCacheService)binder.getService());
        radio.cacheBound = true;
        // The file name is fixed per owner class, so Radio30922 and Radio30923 read and write
        // separate cache files.
        radio.audioCacheService.setCacheFile("Radio30922_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheBound = false;
        // The null check covers a disconnect that arrives before any expand task was started.
        if (radio.expandTask != null) radio.expandTask.cancel(true);
    }

    final Radio30922 radio;
}
