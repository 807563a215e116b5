/*
 * Tracks the cache service binding for a Radio30869. It names the cache file on connect and drops
 * the pending loader on disconnect, and both callbacks end by calling getPlaylistMode.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection {

	final Radio30869 radio;
	
	CacheConnection2(Radio30869 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		// The cache file is set right after binding, before this class uses the service for
		// anything else.
		radio.audioCacheService.setCacheFile("Radio30869_cache.dat");
		radio.getPlaylistMode();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		// The loader reference is dropped without cancelling the loader.
		radio.pendingLoader = null;
		radio.getPlaylistMode();
	}
}
