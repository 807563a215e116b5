/*
 * Reconciles each playlist entry's cache record with storage and with the playback service in the
 * background, then refreshes the list if any record changed. doInBackground walks the playlist
 * once, with these steps: it clears cached flags that no longer hold, starts downloads for queued
 * items while connected, marks the current item as playing, streaming or paused, and demotes stale
 * playing entries to stopped. It returns a Boolean that onPostExecute reads on the UI thread.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {

    /**
     * Never set in this class, so it must be assigned before execute; doInBackground reads its
     * fields from the worker thread.
     */
    Radio30865 radio;

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Only a finished, uncancelled run that changed at least one record triggers
        // notifyDataSetChanged.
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
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if (!(this.radio.mPlaylist == null || this.radio.mAudioCacheService == null)) {
            // Storage and network state are read once per run, so every item is judged against the
            // same values.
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
            // cached-flag check in the else branch runs.
            if (this.radio.mAudioService != null) {
                samePlaylist = this.radio.mPlaylist.isSamePlaylist(this.radio.mAudioService.getPlaylist());
                // When the service holds another playlist, comparing against AudioItem.empty()
                // keeps every entry here from counting as current.
                currentItem = samePlaylist ? this.radio.mAudioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.mPlaylist.size();
                i = 0;
                changed = false;
                while (i < size) {
                    // Cancellation is checked before each item, so a cancelled run stops early but
                    // keeps the records already written.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.mPlaylist.getItem(i);
                    if (item != null) {
                        key = item.getUrl();
                        isSameAs = AudioItem.isSame(item, currentItem);
                        if (this.radio.mAudioCacheService.containsKey(key)) {
                            cacheItem = this.radio.mAudioCacheService.getCacheItem(key);
                            // A record marked cached is cleared when storage is unavailable or
                            // when Radio30865.isCached reports false for the URL.
                            if (cacheItem.isCached() && (!isCacheAllowed || !Radio30865.isCached(this.radio, key))) {
                                this.radio.mAudioCacheService.putBoolean(key, false);
                                changed = true;
                            }
                            state = cacheItem.getState();
                            // Queued items are downloaded only while connected, and local or
                            // non-cacheable items stay queued. For example, a queued stream URL
                            // starts a download when online and is left alone when offline.
                            // Starting a download does not set changed.
                            if (isQueueEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isLocal()) {
                                    this.radio.mAudioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isSameAs)) {
                                this.radio.mAudioCacheService.putEntry(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is rewritten on every run, so changed becomes
                        // true whenever the service is playing or paused. If it is neither, the
                        // entry keeps its state.
                        if (samePlaylist && isSameAs) {
                            if (this.radio.mAudioService.isPlaying()) {
                                if (this.radio.mAudioService.isStreaming()) {
                                    this.radio.mAudioCacheService.putEntry(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.mAudioCacheService.putEntry(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.mAudioService.isPaused()) {
                                this.radio.mAudioCacheService.putEntry(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a playback service only the cached-flag check runs; i holds the playlist
                // size here.
                i = this.radio.mPlaylist.size();
                changed = false;
                for (int i2 = 0; i2 < i; i2++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item2 = this.radio.mPlaylist.getItem(i2);
                    if (item2 != null) {
                        key = item2.getUrl();
                        if (this.radio.mAudioCacheService.containsKey(key)) {
                            if (this.radio.mAudioCacheService.getCacheItem(key).isCached() && (!isCacheAllowed || !Radio30865.isCached(this.radio, key))) {
                                this.radio.mAudioCacheService.putBoolean(key, false);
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
