/*
 * Links Radio30921 to the audio cache service. On connect it keeps the service, sets cacheReady,
 * points it at the Radio30921_cache.dat file and refreshes the playlist mode; on disconnect it
 * clears cacheReady and any pending playlist load before refreshing the mode again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {

    final Radio30921 radio;

    RadioCacheServiceConnection(Radio30921 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();
        this.radio.cacheReady = true;
        this.radio.audioCacheService.setCacheFile("Radio30921_cache.dat");
        this.radio.currentPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheReady = false;
        Radio30921.clearPendingPlaylistLoad(this.radio);
        this.radio.currentPlaylistMode();
    }
}
