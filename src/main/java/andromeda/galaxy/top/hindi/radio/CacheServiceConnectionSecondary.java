package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the owner's binding to the audio cache service.
 */
final class CacheServiceConnectionSecondary implements ServiceConnection {

        CacheServiceConnectionSecondary(Radio30923 owner) {
            radio = owner;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            radio.audioCacheService = ((AudioCacheService)binder.getService());
            // In this owner, hasPlayerService is the flag that marks the cache binding.
            radio.hasPlayerService = true;
            // Each owner class names its own cache file, so the two do not share cache state.
            radio.audioCacheService.setCacheFile("Radio30923_cache.dat");
            Radio30923.getMessageString();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            radio.hasPlayerService = false;
            // Any running cache sync is stopped once the service goes away.
            radio.cancelCacheSync();
            Radio30923.getMessageString();
        }

        final Radio30923 radio;
    }
