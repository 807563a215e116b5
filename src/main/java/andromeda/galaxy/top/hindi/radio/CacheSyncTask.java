/*
 * Reconciles the cache service's entries for each track of a Radio30918 playlist with storage,
 * network and player state off the UI thread. On completion it tells the list adapter to redraw
 * when at least one entry was rewritten. Stale cached flags are cleared, and queued non-local
 * cacheable tracks are sent to download while online. PLAYING and STREAMING are set to STOPPED on
 * tracks the player is not on, and the player's current track gets its live state.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    @Override
    final protected void onCancelled() {
    }

    @Override
    final protected Object doInBackground(Object[] params) {
        boolean changed;
        block11 : {
            changed = false;
            // Without both a playlist and a cache service the labelled break skips all work and
            // the result stays false.
            if (this.radio.playlist == null || this.radio.audioCacheService == null) break block11;
            boolean storageAvailable = Settings.isStorageAvailable();
            boolean networkAvailable = NetworkUtils.isConnected();
            if (this.radio.audioService != null) {
                boolean isCurrentPlaylist;
                AudioItem item;
                isCurrentPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                // Each item's isCurrentItem is only read alongside isCurrentPlaylist, so when the
                // player holds another playlist every item goes through the not-current paths.
                AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int howMany = this.radio.playlist.size();
                for (int i = 0; i < howMany && !this.isCancelled(); ++i) {
                    if ((item = this.radio.playlist.getItem(i)) == null) continue;
                    String key = item.getUrl();
                    boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);
                    if (this.radio.audioCacheService.containsKey(key)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(key);
                        // The cached flag is cleared when storage is unavailable or
                        // isTrackCached(key) is false; both must hold for it to stay set.
                        if (cacheItem.isCached() && !(storageAvailable && this.radio.isTrackCached(key))) {
                            this.radio.audioCacheService.putBoolean(key, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        if (networkAvailable && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.isLocal()) {
                                // Only queued, cacheable, non-local items are downloaded, and only
                                // while connected; the download does not count as a change.
                                this.radio.audioCacheService.download(item.getUrl(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                            this.radio.audioCacheService.putEntry(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item then gets its live state written on every pass: STREAMING
                    // or PLAYING while playing, PAUSED when paused; a stopped player writes
                    // nothing.
                    if (!isCurrentPlaylist || !isCurrentItem) continue;
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.putEntry(key, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.radio.audioCacheService.putEntry(key, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.radio.audioService.isPaused()) continue;
                    this.radio.audioCacheService.putEntry(key, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // With no playback service only cached flags are checked, and states stay as
                // stored.
                int howMany = this.radio.playlist.size();
                for (int i = 0; i < howMany && !this.isCancelled(); ++i) {
                    AudioItem item;
                    if ((item = this.radio.playlist.getItem(i)) == null) continue;
                    String key = item.getUrl();
                    if (this.radio.audioCacheService.containsKey(key) && this.radio.audioCacheService.getCacheItem(key).isCached() && !(storageAvailable && this.radio.isTrackCached(key))) {
                        this.radio.audioCacheService.putBoolean(key, false);
                        changed = true;
                    }
                }
            }
        }
        if (this.radio.playlist != null && this.radio.audioCacheService == null) {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    final protected void onPostExecute(Object result) {
        // A redraw happens only when the pass was not cancelled and changed something.
        if (!this.isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    CacheSyncTask() {
        super();
    }

    /**
     * Must be assigned before execute; the constructor leaves it null and doInBackground reads it
     * at once.
     */
    Radio30918 radio;
}
