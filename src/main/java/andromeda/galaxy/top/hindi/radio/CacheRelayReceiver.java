/*
 * Does the same relay as CacheEventRelay, but reaches AudioCacheService through the receiver's
 * service field. It broadcasts the key and state, then notifies the service listener when present.
 */
package andromeda.galaxy.top.hindi.radio;

final class CacheRelayReceiver implements CacheListener {
	
	final AudioCacheService$AudioCacheLoaderReceiver receiver;
	
	CacheRelayReceiver(AudioCacheService$AudioCacheLoaderReceiver receiver){
		this.receiver = receiver;}
	
	@Override
	public final void onEntryPut(String key, CacheState state) {
		// Send status change broadcast
		this.receiver.service.broadcastStatusChange(key, state);
		// Notify service listener
		if(this.receiver.service.listener!=null)
			this.receiver.service.listener.onEntryPut(key, state);
	}
}
