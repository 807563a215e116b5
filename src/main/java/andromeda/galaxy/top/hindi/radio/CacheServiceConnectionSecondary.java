/*
 * Connects a Radio30923 owner to the audio cache service. It stores the service and a bound flag
 * on the owner, and clears the flag again on disconnect.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionSecondary implements ServiceConnection {

        CacheServiceConnectionSecondary(Radio30923 owner) {
            radio = owner;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            radio.audioCacheService = ((AudioCacheService)binder.getService());
            radio.cacheBound = true;
            // The file name is fixed per owner class, so this owner and Radio30922 keep separate
            // cache files.
            radio.audioCacheService.setCacheFile("Radio30923_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            radio.cacheBound = false;
            // The null check covers a disconnect that arrives before any download task was
            // started, so the cancel only runs on a real task.
            if (radio.downloadTask != null) radio.downloadTask.cancel(true);
        }

        final Radio30923 radio;
    }
