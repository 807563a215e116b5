/*
 * On bind, stores the AudioCacheService on the Radio30914 activity, sets audioCacheBound and gives
 * the service its own cache file name. On disconnect, clears audioCacheBound and pendingLoader.
 * Both callbacks call getPlaylistMode and discard its result.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection
    implements ServiceConnection
{
    final Radio30914 radio;

    LegacyCacheServiceConnection(Radio30914 radio)
    {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder wrapping an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.setCacheFile("Radio30914_cache.dat");
        radio.getPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioCacheBound = false;
        radio.pendingLoader = null;
        radio.getPlaylistMode();
    }
}
