package andromeda.galaxy.top.hindi.radio;

/**
 * A station whose rows show the cache state of their tracks: it hands its list adapter the audio
 * cache it is bound to.
 */
interface CacheOwner {
	/** The bound audio cache, or null while the station is not bound to it. */
	AudioCacheService getAudioCacheService();
}
