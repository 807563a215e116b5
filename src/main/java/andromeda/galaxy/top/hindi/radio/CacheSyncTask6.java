/*
 * Runs in the background to bring each playlist item's cache entry in the audio cache service in
 * line with storage, network and playback state. On the UI thread it then notifies the list
 * adapter when something changed. The radio field must be assigned before execute, since both
 * doInBackground and onPostExecute use it, and the Boolean result is what onPostExecute casts.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {
	Radio30883 radio;

	protected final void onPostExecute(Object obj) {
		// Nothing refreshes when the task was cancelled, the result is false or the adapter is
		// null.
		if (!isCancelled() && ((Boolean) obj).booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	// Brings the cache entries of the playlist in line with the current playback state.
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// A missing playlist or cache service means no work and a false result.
		if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
			// Both flags are sampled once before the loop, not per item.
			boolean storageAvailable = Settings.isStorageAvailable();
			boolean connected = NetworkUtils.isConnected();
			if (this.radio.audioService != null) {
				AudioItem currentItem;
				// Only a service playing this exact playlist gives a real current item, and the
				// checks below also demand isPlaylistPlaying.
				boolean isPlaylistPlaying = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				if (isPlaylistPlaying) {
					currentItem = this.radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int count = this.radio.playlist.size();
				// isCancelled is tested before each item; a cancel returns the changes made so
				// far.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						// Cache entries are keyed by the item URL.
						String id = item.getUrl();
						boolean isCurrent = AudioItem.isSame(item, currentItem);
						CacheItem cacheItem;
						CacheState state;
						if (this.radio.audioCacheService.containsKey(id)) {
							cacheItem = this.radio.audioCacheService.getCacheItem(id);
							// The cached flag survives only while storage is available and isCached
							// returns true; otherwise it is cleared.
							if (cacheItem.isCached() && (!storageAvailable || !this.radio.isCached(id))) {
								this.radio.audioCacheService.putBoolean(id, false);
								changed = true;
							}
							state = cacheItem.getState();
							// Queued items are downloaded only while connected and never for local
							// sources; starting a download does not set changed.
							if (connected && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.isLocal()) {
									this.radio.audioCacheService.download(item.getUrl(), false, false);
								}
							} else if (!(state != CacheState.PLAYING && state != CacheState.STREAMING || (isPlaylistPlaying && isCurrent))) {
								this.radio.audioCacheService.putEntry(id, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item is written from live service state whether or not it
						// had an entry, and each write sets changed, so the list refreshes on
						// every run while playing or paused.
						if (isPlaylistPlaying && isCurrent) {
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.putEntry(id, CacheState.STREAMING);
									changed = true;
								} else {
									this.radio.audioCacheService.putEntry(id, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.putEntry(id, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without the audio service, only the cached-flag cleanup runs.
				int count = this.radio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						String id = item.getUrl();
						if (this.radio.audioCacheService.containsKey(id)) {
							CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(id);
							if (cacheItem.isCached() && (!storageAvailable || !this.radio.isCached(id))) {
								this.radio.audioCacheService.putBoolean(id, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}
}
