/*
 * Stores the bound AudioCacheService on Radio30885 and points it at that activity's own cache
 * file. It calls getPlaylistMode on both connect and disconnect; disconnect also drops
 * playlistTask and clears the bound flag.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
	final Radio30885 radio;
	AltCacheServiceConnection(Radio30885 radio) {
		this.radio = radio;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		this.radio.cacheBound = true;
		this.radio.cacheService.setCacheFile("Radio30885_cache.dat");
		this.radio.getPlaylistMode();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheBound = false;
		this.radio.playlistTask = null;
		this.radio.getPlaylistMode();
	}
}
