/*
 * Brings the cache service entry for each playlist URL into line with storage, network and
 * playback state, in the background. It returns whether any entry changed. onPostExecute then
 * refreshes the list adapter, but only if something changed and the task was not cancelled. The
 * radio field must be set before execute.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SyncCacheTask extends AsyncTask {
	Radio30884 radio;
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean hasChanges;
		// With no playlist or no cache service, nothing is checked and the result is false.
		if (this.radio.playlist != null && this.radio.audioCacheService != null) {
			boolean keepCached = Settings.isStorageAvailable();
			boolean onlyCacheQueued = NetworkUtils.isConnected();
			if (this.radio.audioService != null) {
				boolean samePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				// Items count as the playing one only when the activity and the service hold the
				// same playlist; otherwise they are compared with an empty item.
				AudioItem serviceItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				int size = this.radio.playlist.size();
				hasChanges = false;

				// Cancellation is checked before each item, so a cancelled run stops partway and
				// returns the changes made so far.
				for (int i = 0; i < size && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						String itemName = item.getUrl();
						boolean isPlaying = AudioItem.matches(item, serviceItem);
						if (this.radio.audioCacheService.containsKey(itemName)) {
							CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(itemName);
							// A cached flag is cleared when storage is unavailable or
							// Radio30884.isCached reports the URL as not cached.
							if (cacheItem.isCached() && (!keepCached || !Radio30884.isCached(this.radio, itemName))) {
								this.radio.audioCacheService.putBoolean(itemName, false);
								hasChanges = true;
							}

							CacheState entryState = cacheItem.getState();
							// Queued entries start a download only while connected, and only for
							// cacheable items that are not local. Starting a download does not set
							// hasChanges.
							if (onlyCacheQueued && entryState == CacheState.QUEUED) {
								if (item.isCacheable() && !item.isLocal()) {
									this.radio.audioCacheService.download(item.getUrl(), false, false);
								}
							} else if ((entryState == CacheState.PLAYING || entryState == CacheState.STREAMING) &&
									(!samePlaylist || !isPlaying)) {
								this.radio.audioCacheService.putEntry(itemName, CacheState.STOPPED);
								hasChanges = true;
							}
						}

						// mirror the service's current playback state on the playing entry
						if (samePlaylist && isPlaying) {
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.putEntry(itemName, CacheState.STREAMING);
									hasChanges = true;
								} else {
									this.radio.audioCacheService.putEntry(itemName, CacheState.PLAYING);
									hasChanges = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.putEntry(itemName, CacheState.PAUSED);
								hasChanges = true;
							}
						}
					}
				}
			} else {
				// With no audio service, only cached flags are checked; playback states are left
				// as they are.
				int size = this.radio.playlist.size();
				hasChanges = false;

				for (int i = 0; i < size && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						String itemName = item.getUrl();
						if (this.radio.audioCacheService.containsKey(itemName)
								&& this.radio.audioCacheService.getCacheItem(itemName).isCached()
								&& (!keepCached || !Radio30884.isCached(this.radio, itemName))) {
							this.radio.audioCacheService.putBoolean(itemName, false);
							hasChanges = true;
						}
					}
				}
			}
		} else {
			hasChanges = false;
		}

		return new Boolean(hasChanges);
	}
	@Override
	protected final void onCancelled() { ; }
	@Override
	protected final void onPostExecute(Object result) {
		// A cancelled task never touches the adapter, even if entries changed before it stopped.
		if (!this.isCancelled()) {
			boolean hasChanges = ((Boolean)result).booleanValue();
			if (hasChanges) {
				BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}
}
