/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * cacheBound, points the service at the activity's own cache file and calls getPlaylistMode. On
 * disconnect it clears cacheBound and loadTask, then calls getPlaylistMode again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheBound = false;
        this.radio.loadTask = null;
        this.radio.getPlaylistMode();
    }

    final Radio30919 radio;

    CacheConnection(Radio30919 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheBound = true;
        this.radio.audioCacheService.setCacheFile("Radio30919_cache.dat");
        this.radio.getPlaylistMode();
    }

}
