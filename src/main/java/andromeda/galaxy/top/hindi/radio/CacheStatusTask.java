/*
 * Scans the activity's playlist off the UI thread and brings each item's cache entry in line with
 * storage, the network and the playback service. Entries are changed through audioCacheService,
 * and a Boolean result records whether anything was written. onPostExecute then refreshes the list
 * adapter on the UI thread, but only when that result is true and the task was not cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entry states in line with the current playback in the background.
final class CacheStatusTask extends AsyncTask {
    /**
     * This field must be assigned before the task runs, because doInBackground dereferences it
     * without a null check.
     */
    Radio30873 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // Nothing is scanned and false is returned until the activity has a playlist and the cache
        // service is bound; the service is set by Radio30873CacheConnection.
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            boolean storageAvailable = Settings.isStorageAvailable();
            boolean connected = NetworkUtils.isConnected();
            boolean needsUpdate = false;
            if (this.radio.audioService != null) {
                // isSameItem is used only together with isSamePlaylist, so the empty placeholder
                // item never marks a row as current when the service plays another playlist.
                boolean isSamePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem currentItem = isSamePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.radio.playlist.size();
                for (int i = 0; i < itemCount; i++) {
                    // The cancel check runs once per item, so a cancelled task stops early.
                    // Entries already written stay written.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isSameItem = AudioItem.sameItem(item, currentItem);
                        if (this.radio.audioCacheService.containsKey(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(url);
                            // The cached flag is cleared when storage is unavailable, or when it is available and the item
                            // is not protected.
                            if (cacheItem.isCached() && (!storageAvailable || !this.radio.isCached(url))) {
                                this.radio.audioCacheService.putBoolean(url, false);
                                needsUpdate = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is handed to download only while connected, and only
                            // for cacheable, non-local items. Otherwise it stays QUEUED for a
                            // later pass.
                            if (connected && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isLocal()) {
                                    this.radio.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if (!(state != CacheState.PLAYING && state != CacheState.STREAMING || (isSamePlaylist && isSameItem))) {
                                this.radio.audioCacheService.putEntry(url, CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }
                        // This block sits outside the containsKey check, so the current item gets
                        // its live state even without an existing entry. If the service is neither
                        // playing nor paused, nothing is written.
                        if (isSamePlaylist && isSameItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.putEntry(url, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    this.radio.audioCacheService.putEntry(url, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.putEntry(url, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
                updated = needsUpdate;
            } else {
                // Without a playback service, only the cached flag is reconciled; states are left
                // as they are.
                int itemCount = this.radio.playlist.size();
                for (int i = 0; i < itemCount; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        if (this.radio.audioCacheService.containsKey(url)
                                && this.radio.audioCacheService.getCacheItem(url).isCached()
                                && !(storageAvailable && this.radio.isCached(url))) {
                            this.radio.audioCacheService.putBoolean(url, false);
                            needsUpdate = true;
                        }
                    }
                }
                updated = needsUpdate;
            }
        }
        // The result is false when no entry was changed, which lets onPostExecute skip the redraw.
        return new Boolean(updated);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean updated = (Boolean) obj;
        // Both a cancelled run and a run with no changes leave the list untouched.
        if (!(isCancelled() || !updated.booleanValue())) {
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        return;
    }

    @Override
    protected final void onCancelled() {
        // Cancellation does nothing extra; whatever entries were written before the cancel stay
        // written.
        return;
    }
}
