/*
 * Relays each cache entry change for AudioCacheService. It first broadcasts the key and state,
 * then passes the same event to the service listener when one is set.
 */
package andromeda.galaxy.top.hindi.radio;

final class CacheEventRelay implements CacheListener {

	final AudioCacheService service;
	
	CacheEventRelay(AudioCacheService service){this.service=service;}
	
	@Override
	public final void onEntryPut(String key, CacheState state) {
		// Send status change broadcast
		this.service.broadcastStatusChange(key, state);
		// Notify service listener
		if(this.service.listener!=null)
			this.service.listener.onEntryPut(key, state);
	}
}
