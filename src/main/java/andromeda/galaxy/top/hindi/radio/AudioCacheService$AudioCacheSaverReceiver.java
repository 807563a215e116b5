/*
 * Handles the saver's SAVED, CANCELLED and ERROR broadcasts, but only for the file the service is
 * currently saving. Each outcome sends the matching AudioCache broadcast and clears the service's
 * saving flag and savingFile. It then starts any load that setCacheFile deferred in
 * pendingLoadFile, so switching from one cache file to another finishes once the save reports
 * back.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String cacheFile = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME"); // the cacheFile to save
            // Comparing with savingFile drops replies for any file other than the one most
            // recently passed to saveCache, such as a late reply for an earlier file.
            if ((cacheFile != null) && cacheFile.equals(service.savingFile)) {
                service.broadcastSaved(cacheFile);
                service.saving = false;
                service.savingFile = "";

                // The saving fields are cleared before the queued load starts. loadCache already
                // resets pendingLoadFile when it matches, so the reset here also covers the case
                // where loadCache returned early because that file was already loading.
                if ((service.pendingLoadFile != null) && (service.pendingLoadFile.length() > 0)) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String cacheFile = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME"); // the cacheFile to save
            if ((cacheFile != null) && cacheFile.equals(service.savingFile)) {
                service.broadcastCancelled(cacheFile);
                service.saving = false;
                service.savingFile = "";

                // A cancelled save still runs the queued load, so the switch to the new file goes
                // ahead without the old cache having been written.
                if ((service.pendingLoadFile != null) && (service.pendingLoadFile.length() > 0)) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        } else if ("andromeda.galaxy.top.hindi.de.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String cacheFile = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME"); // the cacheFile to save
            if ((cacheFile != null) && cacheFile.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";

                // A failed save also runs the queued load, the same as SAVED and CANCELLED.
                if ((service.pendingLoadFile != null) && (service.pendingLoadFile.length() > 0)) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        }
    }
}
