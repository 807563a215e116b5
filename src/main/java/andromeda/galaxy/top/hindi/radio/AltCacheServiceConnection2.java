/*
 * Keeps Radio30901 linked to the cache service. Connecting takes the service from the binder, sets
 * serviceBound and gives it the cache file name. Disconnecting clears serviceBound and expandTask.
 * Both paths end by calling getPlaylistMode() and discard its result.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the cache service
final class AltCacheServiceConnection2 implements ServiceConnection 
{
    final Radio30901 radio;
    
    AltCacheServiceConnection2(Radio30901 radio) 
	{
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) 
	{
        // The cast throws ClassCastException unless the binder is a ServiceBinder that holds an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.audioCacheService.setCacheFile("Radio30901_cache.dat");
        radio.getPlaylistMode();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) 
	{
        radio.serviceBound = false;
        radio.expandTask = null;
        radio.getPlaylistMode();
    }
}
