/*
 * Links AudioService to the bound cache service. On connect it casts the binder to ServiceBinder,
 * stores the AudioCacheService in the owner's fields and sets cacheBound. On disconnect it clears
 * both, so AudioService code must check them before use.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {

	final AudioService service;
	
	AudioCacheConnection(AudioService service){
		this.service = service;}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Get the cache service from the local binder
		ServiceBinder sb = (ServiceBinder)service;
		this.service.cacheService = (AudioCacheService)sb.getService();
		this.service.cacheBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Stop using the cache
		this.service.cacheBound = false;
		this.service.cacheService = null;
	}
}
