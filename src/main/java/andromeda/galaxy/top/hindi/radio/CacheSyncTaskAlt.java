/*
 * Reconciles each playlist entry's cache record with storage and with the playback service in the
 * background, then refreshes the list if any record changed. doInBackground makes one pass over
 * the playlist with these steps: it clears cached flags that no longer hold, starts downloads for
 * queued items while connected, marks the current item as playing, streaming or paused, and
 * demotes stale playing entries to stopped. The Boolean it returns is read by onPostExecute on the
 * UI thread.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {

    /**
     * Never set in this class, so it must be assigned before execute; the worker thread reads its
     * fields.
     */
    Radio30866 radio;

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is notified only when the run was not cancelled and changed at least one
        // record.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    // Brings the cache entries of the playlist in line with the current playback state.
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // A missing playlist or cache service leaves nothing to reconcile, so the result is false.
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            // Both conditions are sampled once, so every item in a run sees the same storage and
            // network state.
            boolean isCacheAllowed = Settings.isStorageAvailable();
            boolean isQueueEnabled = NetworkUtils.isConnected();
            boolean samePlaylist;
            int i;
            AudioItem currentItem;
            String key;
            boolean isSameAs;
            CacheItem cacheItem;
            CacheState state;
            // With a playback service bound, the current item can be matched; otherwise only the
            // cached-flag check below runs.
            if (this.radio.audioService != null) {
                samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                // If the service holds another playlist, AudioItem.empty() is compared instead, so
                // no entry here matches as current.
                currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.size();
                i = 0;
                changed = false;
                while (i < size) {
                    // Checked before each item: a cancelled run stops early, but records already
                    // written stay written.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        key = item.getUrl();
                        isSameAs = AudioItem.isSame(item, currentItem);
                        if (this.radio.audioCacheService.containsKey(key)) {
                            cacheItem = this.radio.audioCacheService.getCacheItem(key);
                            // A cached record is reset when storage is unavailable or when
                            // isTrackCached reports false for the URL.
                            if (cacheItem.isCached() && (!isCacheAllowed || !this.radio.isTrackCached(key))) {
                                this.radio.audioCacheService.putBoolean(key, false);
                                changed = true;
                            }
                            state = cacheItem.getState();
                            // Queued, cacheable, non-local items are downloaded only while
                            // connected; offline they stay queued. A started download does not set
                            // changed.
                            if (isQueueEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isLocal()) {
                                    this.radio.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isSameAs)) {
                                this.radio.audioCacheService.putEntry(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written from the service on each run, so
                        // changed becomes true whenever it plays or is paused. Otherwise the entry
                        // is left as is.
                        if (samePlaylist && isSameAs) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.putEntry(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.putEntry(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.putEntry(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a playback service only the cached-flag check applies; i holds the
                // playlist size here.
                i = this.radio.playlist.size();
                changed = false;
                for (int i2 = 0; i2 < i; i2++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item2 = this.radio.playlist.getItem(i2);
                    if (item2 != null) {
                        key = item2.getUrl();
                        if (this.radio.audioCacheService.containsKey(key)) {
                            if (this.radio.audioCacheService.getCacheItem(key).isCached() && (!isCacheAllowed || !this.radio.isTrackCached(key))) {
                                this.radio.audioCacheService.putBoolean(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }
}
