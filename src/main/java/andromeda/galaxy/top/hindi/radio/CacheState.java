/*
 * Download and playback states share one enum, so one field of CacheItem holds either kind.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * State of one entry of the audio cache: its download progress, or the playback state the
 * stations mark on it. NONE is the state of an entry that was never set.
 */
public enum CacheState {
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	READY,
	PLAYING,
	PAUSED,
	STOPPED,
	STREAMING
}
