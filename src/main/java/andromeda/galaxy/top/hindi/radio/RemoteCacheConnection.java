/*
 * The cache service connection for Radio30920. Connecting stores the service, sets cacheReady and
 * selects that activity's own cache file before calling getPlaylistOrder. Disconnecting clears
 * cacheReady and backgroundTask and calls getPlaylistOrder again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RemoteCacheConnection implements ServiceConnection {

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheReady = false;
        this.radio.backgroundTask = null;
        this.radio.getPlaylistOrder();
    }

    final Radio30920 radio;

    RemoteCacheConnection(Radio30920 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheReady = true;
        this.radio.audioCacheService.setCacheFile("Radio30920_cache.dat");
        this.radio.getPlaylistOrder();
    }

}
