/*
 * Binds the screen to the audio cache service. On connect it stores the service, sets
 * audioCacheBound, names the cache file "Radio30888_cache.dat" and calls getPlaylistMode. On
 * disconnect it clears the flag and the playlist fetcher before calling getPlaylistMode.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnectionAlt
    implements ServiceConnection
{

    RadioCacheConnectionAlt(Radio30888 radio30888)
    {
        radio = radio30888;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Both casts throw unless the binder is a ServiceBinder wrapping an AudioCacheService.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.setCacheFile("Radio30888_cache.dat");
        radio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioCacheBound = false;
        radio.playlistFetcher = null;
        radio.getPlaylistMode();
    }

    private final Radio30888 radio;
}
