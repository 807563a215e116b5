/*
 * Tracks the cache service binding for a Radio30870. It names the cache file on connect and drops
 * the playlist task on disconnect, and both callbacks end by calling getShuffleMode.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection3 implements ServiceConnection {

	final Radio30870 radio;
	
	CacheConnection3(Radio30870 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheBound = true;
		// The cache file is set immediately after binding, ahead of any other call made here.
		radio.audioCacheService.setCacheFile("Radio30870_cache.dat");
		radio.getShuffleMode();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		// The task reference is cleared without cancelling the task.
		radio.playlistTask = null;
		radio.getShuffleMode();
	}
}
