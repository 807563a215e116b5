/*
 * Binds the Radio30895 activity to the audio cache service. On connect it stores the service, sets
 * cacheBound and points the service at this activity's own cache file name. On disconnect it
 * clears both the flag and the reference, so readers of audioCacheService must expect null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {

    final Radio30895 activity;

    CacheServiceConnection17(Radio30895 radio) {
        this.activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Radio30895 radio = this.activity;
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        // pendingFlag follows the binding: true while connected, false after a disconnect.
        this.activity.cacheBound = true;
        this.activity.audioCacheService.setCacheFile("Radio30895_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        // With the reference null, CacheRefreshTask9 returns no change at once until the service
        // connects again.
        this.activity.audioCacheService = null;
    }
}
