package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies loader results only for the file in service.loadingFile; broadcasts naming other files
 * are ignored. LOADED swaps in the loaded map and records it as the file to save later.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String cacheFile = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME"); // the cacheFile to load
            if ((cacheFile != null) && cacheFile.equals(service.loadingFile)) {
                // Set the pending save to the cache that just got loaded..
                service.pendingSaveFile = cacheFile;

                // Set the cache to the cache loaded from disk..
                service.cache = (AudioCacheMap) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.extra.AUDIO_CACHE");

                // If pendingLoadFile is the same as the file we just loaded, reset its value.
                if (cacheFile.equals(service.pendingLoadFile))
                    service.pendingLoadFile = "";

                // The onCreate listener was attached to the map that was just replaced, so the
                // loaded map gets its own.
                service.cache.addListener(new CacheRelayReceiver(this));
                service.broadcastLoaded(cacheFile);

                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("andromeda.galaxy.top.hindi.de.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String cacheFile = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME"); // the cacheFile to load
            if ((cacheFile != null) && cacheFile.equals(service.loadingFile)) {
                service.broadcastCancelled(cacheFile);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("andromeda.galaxy.top.hindi.de.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String cacheFile = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME"); // the cacheFile to load
            if ((cacheFile != null) && cacheFile.equals(service.loadingFile)) {
                // The error broadcast does not carry the cache file name.
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
