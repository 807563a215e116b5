/*
 * Connects the screen to the audio cache service. On connect it stores the service, sets ready,
 * points the service at "Radio30887_cache.dat" and calls getPlayOrder. On disconnect it clears
 * ready and the playlist loader, then calls getPlayOrder again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection2
    implements ServiceConnection
{

    RadioCacheConnection2(Radio30887 radio30887)
    {
        radio = radio30887;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.ready = true;
        radio.cacheService.setCacheFile("Radio30887_cache.dat");
        radio.getPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.ready = false;
        Radio30887.clearPlaylistLoader(radio);
        radio.getPlayOrder();
    }

    private final Radio30887 radio;
}
