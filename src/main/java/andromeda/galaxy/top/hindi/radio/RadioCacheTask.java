/*
 * Runs off the UI thread to bring the audio cache service's entries for every playlist item in
 * line with what the audio service is doing, and reports whether any entry changed. Cached items
 * lose their stored flag unless protected, queued items start downloading while connected, stale
 * PLAYING or STREAMING entries drop to STOPPED, and the service's current item gets PLAYING,
 * STREAMING or PAUSED. With no audio service only the flag-clearing pass runs; onPostExecute
 * refreshes the list when the result is true.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class RadioCacheTask extends AsyncTask {

    Radio30921 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        int size;
        boolean metadataRequested = false;
        boolean cacheUpdated = false;
        // Without a playlist or a cache service nothing is read or written and the task returns
        // false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean wifiOnly = Settings.isStorageAvailable();
            boolean autoDownload = NetworkUtils.isConnected();
            if (this.radio.audioService != null) {
                // An item can count as the playing one only when both sides hold the same
                // playlist; otherwise items are compared with AudioItem.empty().
                boolean serviceItemInPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem serviceItem = serviceItemInPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                size = this.radio.playlist.size();
                int i = 0;
                while (i < size && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUrl();
                        boolean sameAsPlaying = AudioItem.isSameItem(item, serviceItem);
                        if (this.radio.audioCacheService.containsKey(itemId)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(itemId);
                            if (cacheItem.isCached()) {
                                // The flag survives only when Settings.isStorageAvailable() and
                                // Radio30921.isCached(itemId) are both true; every other cached
                                // entry is written false.
                                boolean protectedItem = wifiOnly && Radio30921.isCached(this.radio, itemId);
                                if (!protectedItem) {
                                    this.radio.audioCacheService.putBoolean(itemId, false);
                                    cacheUpdated = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Needs NetworkUtils.isConnected() plus a downloadable, non-local
                            // item; starting a download does not set cacheUpdated.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isLocal()) {
                                    this.radio.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!serviceItemInPlaylist || !sameAsPlaying)) {
                                this.radio.audioCacheService.putEntry(itemId, CacheState.STOPPED);
                                cacheUpdated = true;
                            }
                        }
                        // Runs whether or not the item had a cache entry; a service neither
                        // playing nor paused writes nothing.
                        if (serviceItemInPlaylist && sameAsPlaying) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.putEntry(itemId, CacheState.STREAMING);
                                    cacheUpdated = true;
                                } else {
                                    this.radio.audioCacheService.putEntry(itemId, CacheState.PLAYING);
                                    cacheUpdated = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.putEntry(itemId, CacheState.PAUSED);
                                cacheUpdated = true;
                            }
                        }
                    }
                    i++;
                }
                metadataRequested = cacheUpdated;
            } else {
                size = this.radio.playlist.size();
                int i = 0;
                // Same walk without playback state: only the cached-flag clearing applies, with
                // the same protection rule.
                while (i < size && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUrl();
                        if (this.radio.audioCacheService.containsKey(itemId) && this.radio.audioCacheService.getCacheItem(itemId).isCached()) {
                            boolean protectedItem = wifiOnly && Radio30921.isCached(this.radio, itemId);
                            if (!protectedItem) {
                                this.radio.audioCacheService.putBoolean(itemId, false);
                                cacheUpdated = true;
                            }
                        }
                    }
                    i++;
                }
                metadataRequested = cacheUpdated;
            }
        }
        return new Boolean(metadataRequested);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Skips the refresh when cancelled or unchanged; the adapter must be a BaseAdapter for the
        // cast.
        if (!isCancelled() && changed.booleanValue()) {
            ListAdapter adapter = this.radio.getListAdapter();
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
