/*
 * Reconciles the cache service's per-URL records with the activity's playlist on a background
 * thread, then refreshes the list view on the main thread if any record changed. With no playlist
 * or no cache service it reports no change. Without a playback service it only clears stale cached
 * flags. With one it also stops stale PLAYING or STREAMING records, starts downloads for QUEUED
 * items when online, and writes the current item's live state. Cancellation is checked before each
 * item.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask<Object, Integer, Boolean> {

    Radio30895 activity;

    @Override
    protected final Boolean doInBackground(Object... parameters) {
        int i = 0;
        String url;
        int count;
        // Both the playlist and the cache service are needed by every branch, so either being null
        // ends the work with no change and no adapter refresh.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            return new Boolean(false);
        } else if (this.activity.audioService != null) {
            boolean storageAvailable = Settings.isStorageAvailable();
            boolean connected = NetworkUtils.isConnected();
            AudioItem currentItem;
            boolean changed = false;
            // Only when the activity and service hold the same list is the service's current item
            // used; otherwise items are compared against AudioItem.empty() instead.
            boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
            if (samePlaylist) {
                currentItem = this.activity.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            count = this.activity.playlist.size();
            while (i < count && !isCancelled()) {
                AudioItem playlistItem = this.activity.playlist.getItem(i);
                if (!(playlistItem == null)) {
                    String itemUrl = playlistItem.getUrl();
                    boolean isCurrent = AudioItem.isSame(playlistItem, currentItem);
                    if (this.activity.audioCacheService.containsKey(itemUrl)) {
                        CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(itemUrl);
                        // Cached flags are cleared, except where storage is available and the
                        // cached file still exists.
                        if (cacheItem.isCached() && !(storageAvailable && this.activity.isCached(itemUrl))) {
                            this.activity.audioCacheService.putBoolean(itemUrl, false);
                            changed = true;
                        }
                        CacheState playbackState = cacheItem.getState();
                        // Online QUEUED records go to the download branch; every other case
                        // (offline, or any state but QUEUED) only checks for stale play states.
                        if (!connected || playbackState != CacheState.QUEUED) {
                            // Example: a STREAMING record for an item that is not the service's
                            // current item, or that belongs to another playlist, becomes STOPPED.
                            // The current item's record is rewritten just below.
                            if ((playbackState == CacheState.PLAYING || playbackState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.putEntry(itemUrl, CacheState.STOPPED);
                                changed = true;
                            }
                        } else if (playlistItem.isCacheable()) {
                            if (!playlistItem.isLocal()) {
                                this.activity.audioCacheService.download(playlistItem.getUrl(), false, false);
                            }
                        }
                    }
                    // This runs whether or not the URL had a record, so the current item gets an
                    // entry even if it was never in the cache. Playing is checked before paused,
                    // and a current item that is neither keeps its old state.
                    if (samePlaylist && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.putEntry(itemUrl, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.audioCacheService.putEntry(itemUrl, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.putEntry(itemUrl, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                i++;
            }
            // changed is true if any record was written in the loop, and only then does
            // onPostExecute refresh the adapter.
            return new Boolean(changed);
        } else {
            // Without a playback service, play states are left as they are and only cached flags
            // are checked.
            boolean storageAvailable = Settings.isStorageAvailable();
            NetworkUtils.isConnected();
            count = this.activity.playlist.size();
            boolean changed = false;
            while (i < count && !isCancelled()) {
                AudioItem playlistItem = this.activity.playlist.getItem(i);
                if (!(playlistItem == null)) {
                    url = playlistItem.getUrl();
                    if (this.activity.audioCacheService.containsKey(url) && this.activity.audioCacheService.getCacheItem(url).isCached()) {
                        // Same rule as the other branch: a cached flag survives only with storage
                        // available and the file still present.
                        if (!storageAvailable || !this.activity.isCached(url)) {
                            this.activity.audioCacheService.putBoolean(url, false);
                            changed = true;
                        }
                    }
                }
                i++;
            }
            return new Boolean(changed);
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Runs on the main thread; the adapter refresh is skipped after a cancel or when the loop
        // wrote nothing.
        if (!isCancelled() && result) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
