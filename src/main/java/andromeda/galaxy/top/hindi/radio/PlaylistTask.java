/*
 * Background pass over a Radio30868 playlist that brings each cache entry in line with actual file
 * and playback state. It clears cached flags that no longer hold, starts queued downloads when
 * connected, sets playing or streaming entries that are not the loaded item to stopped, and
 * records the loaded item's live state. The Boolean it returns tells onPostExecute whether to
 * notify the list adapter.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistTask extends AsyncTask {
	
	/**
	 * Must be set before execute, because doInBackground uses it without a null check.
	 */
	Radio30868 radio;
	
	@Override
	protected Object doInBackground(Object ... params) {
		boolean changed = false;
		// If the playlist or the cache service is missing, nothing is scanned and the result is
		// false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean shouldDeleteWhenPlayed = Settings.isStorageAvailable();
			final boolean hasQueue = NetworkUtils.isConnected();
			if (radio.audioService != null) {
				// When the service holds a different playlist, loadedItem is the none sentinel, so
				// no item here counts as loaded.
				boolean isOurLoaded = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem loadedItem;
				if (isOurLoaded) {
					loadedItem = radio.audioService.getCurrentItem();
				}
				else {
					loadedItem = AudioItem.none();	
				}
				final int count = radio.playlist.size();
				for (int position = 0; position < count; position++) {
					// Cancellation is checked before each item, so a cancel takes effect between
					// items.
					if (isCancelled()) {
						break;
					}
					AudioItem item = radio.playlist.getItem(position);
					if (item != null) {
						final String tag = item.getUrl();
						boolean isEqual = AudioItem.isSameItem(item, loadedItem);
						if (radio.audioCacheService.containsKey(tag)) {
							CacheItem cacheItem = radio.audioCacheService.getCacheItem(tag);
							if (cacheItem.isCached()) {
								// The flag is cleared unless both storage is available and
								// isTrackCached holds. For example, storage false gives (false &&
								// ...) == false, which clears the flag.
								if ((shouldDeleteWhenPlayed && radio.isTrackCached(tag)) == false) {
									radio.audioCacheService.putBoolean(tag, false);
									changed = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// A download starts only for a queued, cacheable, non-live item while
							// connected. Otherwise the else branch runs, and a queued state fails
							// its playing-or-streaming test.
							if (hasQueue && cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && item.getSource().isLive() == false) {
									radio.audioCacheService.download(item.getUrl(), false, false);
								}
							}
							else {
								if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
									// A playing or streaming entry that is not the loaded item of
									// this playlist is reset to stopped.
									if (isOurLoaded == false || isEqual == false) {
										radio.audioCacheService.putEntry(tag, CacheState.STOPPED);
										changed = true;	
									}
								}
							}
						}
						// This comes last, so it overrides the earlier steps for the loaded item.
						// If playback is neither active nor paused, the entry is left unchanged.
						if (isOurLoaded && isEqual) {
							boolean isCurrentlyPlaying = radio.audioService.isPlaying();
							if (isCurrentlyPlaying) {
								// check stream acquired and set custom state
								boolean isStreamRead = radio.audioService.isStreaming();
								if (isStreamRead) {
									radio.audioCacheService.putEntry(tag, CacheState.STREAMING);
									changed = true;
								}
								else {
									radio.audioCacheService.putEntry(tag, CacheState.PLAYING);
									changed = true;
								}
							}
							else {
								boolean isPaused = radio.audioService.isPaused();
								if (isPaused) {
									radio.audioCacheService.putEntry(tag, CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
			}
			else {
				// With no audio service, the only work is correcting stale cached flags.
				final int count = radio.playlist.size();
				for (int position = 0; position < count; position++) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = radio.playlist.getItem(position);
					if (item != null) {
						final String tag = item.getUrl();
						if (radio.audioCacheService.containsKey(tag) && radio.audioCacheService.getCacheItem(tag).isCached()
								&& (shouldDeleteWhenPlayed && radio.isTrackCached(tag)) == false) {
							radio.audioCacheService.putBoolean(tag, false);
							changed = true;
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// Nothing is refreshed if the task was cancelled or if nothing changed.
		if (isCancelled() == false && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override	
	protected void onCancelled() {
	}
}
