/*
 * Background pass over a Radio30869 playlist that brings each item's cache entry in line with the
 * current state. It clears cached flags that no longer hold, starts downloads for queued items
 * when connected, sets stale playing entries to stopped and stamps the loaded item with its live
 * playback state. doInBackground reports whether anything changed, and onPostExecute uses that to
 * refresh the list adapter on the UI thread.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PendingTask extends AsyncTask {
	
	/**
	 * Must be assigned before execute, because doInBackground dereferences it with no null check.
	 */
	Radio30869 radio;
	
	@Override
	protected Object doInBackground(Object ... params) {
		boolean changed = false;
		// With no playlist or no cache service the task does nothing and returns false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean shouldDeleteWhenPlayed = Settings.isStorageAvailable();
			final boolean hasQueue = NetworkUtils.isConnected();
			if (radio.audioService != null) {
				// An item can be the loaded one only when the service holds this same playlist.
				// Otherwise the none sentinel matches no item.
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
					// Cancellation is checked before each item, so a cancel stops the scan between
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
								// The flag is kept only when storage is available and the file is
								// cached. For example, storage true and file false gives (true &&
								// false) == false, so the flag is cleared.
								if ((shouldDeleteWhenPlayed && radio.isCachedFile(tag)) == false) {
									radio.audioCacheService.putBoolean(tag, false);
									changed = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// A queued item downloads only when connected, cacheable and not live.
							// When not connected the else branch runs instead, but a queued state
							// never passes its playing-or-streaming test.
							if (hasQueue && cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && item.getSource().isLive() == false) {
									radio.audioCacheService.download(item.getUrl(), false, false);
								}
							}
							else {
								if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
									// Any item other than the loaded one that is still marked
									// playing or streaming is set back to stopped.
									if (isOurLoaded == false || isEqual == false) {
										radio.audioCacheService.putEntry(tag, CacheState.STOPPED);
										changed = true;	
									}
								}
							}
						}
						// This runs after the steps above, so the loaded item ends as STREAMING,
						// PLAYING or PAUSED. If the service is neither playing nor paused, the
						// entry keeps its current state.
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
				// Without an audio service, only the cached-flag check runs.
				final int count = radio.playlist.size();
				for (int position = 0; position < count; position++) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = radio.playlist.getItem(position);
					if (item != null) {
						final String tag = item.getUrl();
						if (radio.audioCacheService.containsKey(tag) && radio.audioCacheService.getCacheItem(tag).isCached()
								&& (shouldDeleteWhenPlayed && radio.isCachedFile(tag)) == false) {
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
		// A cancelled task or an unchanged cache leaves the list as it is.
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
