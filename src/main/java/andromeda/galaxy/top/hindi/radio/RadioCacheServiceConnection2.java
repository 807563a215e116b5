/*
 * Stores the bound AudioCacheService on Radio30884 and points it at that activity's own cache
 * file, then calls getPlaylistMode. On disconnect it clears the bound flag and the cached audio
 * data, then calls getPlaylistMode again.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection2 implements ServiceConnection {
	final Radio30884 radio;
	RadioCacheServiceConnection2(Radio30884 radio) {
		this.radio = radio;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		this.radio.audioCacheBound = true;
		this.radio.audioCacheService.setCacheFile("Radio30884_cache.dat");
		this.radio.getPlaylistMode();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.audioCacheBound = false;
		Radio30884.clearAudioCacheData(this.radio);
		this.radio.getPlaylistMode();
	}
}
