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
        // stopRequested follows the binding: true while connected, false after a disconnect.
        this.activity.stopRequested = true;
        // Each activity class uses its own cache file name.
        this.activity.audioCacheService.setCacheFile("Radio30895_cache.dat");
        Radio30895.getSeekTarget();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.stopRequested = false;
        // The cache reference is released when the service goes away.
        Radio30895.clearCacheReference(this.activity);
        Radio30895.getSeekTarget();
    }
}
