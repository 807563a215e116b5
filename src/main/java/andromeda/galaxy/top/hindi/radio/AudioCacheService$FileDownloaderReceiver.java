/*
 * Copies FileDownloader progress into the service's current cache and re-sends it as AudioCache
 * broadcasts. Each branch reads FROM_URI, skips null or empty values and URIs that have no key in
 * the cache, then writes a CacheState for that key. DOWNLOADING and DOWNLOADED also pass TO_PATH
 * on to listeners, and CANCELLED only updates the state. The receiver uses service.cache directly:
 * onCreate registers it only after making sure a cache exists, and onDestroy unregisters it before
 * setting the cache to null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                // URIs that have no entry in the current cache are ignored, so a download for a
                // cache that has since been replaced by a load leaves no trace.
                if (service.cache.containsKey(fromUri)) {
                    String toPath = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.TO_PATH");
                    service.cache.putEntry(fromUri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }
        }
        // This is a separate if rather than else-if, but an action can equal only one of these
        // strings, so at most one branch acts.
        if ("andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (service.cache.containsKey(fromUri)) {
                    String toPath = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.TO_PATH");
                    // The boolean flag is set to true alongside the DOWNLOADED state. deleteItem
                    // sets the same flag back to false when it finds the file missing.
                    service.cache.putBoolean(fromUri, true);
                    service.cache.putEntry(fromUri, CacheState.DOWNLOADED);

                    // AUTOPLAY defaults to false when it is absent and is passed through unchanged
                    // to the DOWNLOADED broadcast.
                    boolean autoplay = intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (service.cache.containsKey(fromUri)) {
                    service.cache.putEntry(fromUri, CacheState.CANCELLED);
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (service.cache.containsKey(fromUri)) {
                    service.cache.putEntry(fromUri, CacheState.ERROR);

                    // Check to see if there was an error message included. If not, broadcast a default message.

                    String errorMsg = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                    // A non-empty message goes out through broadcastFileError, which places it
                    // under the FILE extra rather than ERROR_MESSAGE. Otherwise broadcastError
                    // sends ERROR with no specific file.
                    if ((errorMsg != null) && (errorMsg.length() > 0))
                        service.broadcastFileError(errorMsg);
                    else
                        service.broadcastError();
                }
            }
        }
    }
}
