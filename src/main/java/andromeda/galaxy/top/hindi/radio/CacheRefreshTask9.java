package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entries in line with the playlist and player on a background thread. activity must
 * be set before execute, because it is dereferenced without a check.
 */
final class CacheRefreshTask9 extends AsyncTask<Object, Integer, Boolean> {

    Radio30895 activity;

    @Override
    protected final Boolean doInBackground(Object... parameters) {
        int i = 0;
        String url;
        int c;
        // With no playlist or no cache service, nothing is touched and false is returned, so the
        // list is not redrawn.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            return new Boolean(false);
        } else if (this.activity.audioService != null) {
            boolean httpCaching = Settings.isStorageAvailable();
            boolean cacheNext = NetworkUtils.isConnected();
            AudioItem audioItem;
            boolean newCurrentItem = false;
            // The current item counts only when the activity and service share the same playlist.
            // Otherwise an empty item is used, which matches nothing.
            boolean containsItems = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
            if (containsItems) {
                audioItem = this.activity.audioService.getCurrentItem();
            } else {
                audioItem = AudioItem.empty();
            }
            c = this.activity.playlist.size();
            // Cancellation is checked between items, and null items are skipped.
            while (i < c && !isCancelled()) {
                AudioItem playlistItem = this.activity.playlist.getItem(i);
                if (!(playlistItem == null)) {
                    String url2 = playlistItem.getUrl();
                    boolean equals = AudioItem.isSame(playlistItem, audioItem);
                    if (this.activity.audioCacheService.containsKey(url2)) {
                        CacheItem item2 = this.activity.audioCacheService.getCacheItem(url2);
                        // Cached flags are cleared, except where storage is available and the
                        // cached file still exists.
                        if (item2.isCached() && !(httpCaching && this.activity.isCached(url2))) {
                            this.activity.audioCacheService.putBoolean(url2, false);
                            newCurrentItem = true;
                        }
                        CacheState playbackState = item2.getState();
                        // With cache-next on, QUEUED items that are cacheable and not local start
                        // downloading. Otherwise a PLAYING or STREAMING entry that is not the
                        // current item becomes STOPPED.
                        if (!cacheNext || playbackState != CacheState.QUEUED) {
                            if ((playbackState == CacheState.PLAYING || playbackState == CacheState.STREAMING) && (!containsItems || !equals)) {
                                this.activity.audioCacheService.putEntry(url2, CacheState.STOPPED);
                                newCurrentItem = true;
                            }
                        } else if (playlistItem.isCacheable()) {
                            if (!playlistItem.isLocal()) {
                                this.activity.audioCacheService.download(playlistItem.getUrl(), false, false);
                            }
                        }
                    }
                    // The current item's entry follows the player: STREAMING, PLAYING or PAUSED. A
                    // stopped player leaves it unchanged.
                    if (containsItems && equals) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.putEntry(url2, CacheState.STREAMING);
                                newCurrentItem = true;
                            } else {
                                this.activity.audioCacheService.putEntry(url2, CacheState.PLAYING);
                                newCurrentItem = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.putEntry(url2, CacheState.PAUSED);
                            newCurrentItem = true;
                        }
                    }
                }
                i++;
            }
            return new Boolean(newCurrentItem);
        } else {
            // With no player bound, only active flags are cleared, with the same in-use exception.
            boolean httpCaching = Settings.isStorageAvailable();
            NetworkUtils.isConnected();
            c = this.activity.playlist.size();
            boolean newCurrentItem = false;
            while (i < c && !isCancelled()) {
                AudioItem playlistItem = this.activity.playlist.getItem(i);
                if (!(playlistItem == null)) {
                    url = playlistItem.getUrl();
                    if (this.activity.audioCacheService.containsKey(url) && this.activity.audioCacheService.getCacheItem(url).isCached()) {
                        if (!httpCaching || !this.activity.isCached(url)) {
                            this.activity.audioCacheService.putBoolean(url, false);
                            newCurrentItem = true;
                        }
                    }
                }
                i++;
            }
            return new Boolean(newCurrentItem);
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The adapter redraws only if some entry changed and the task was not cancelled.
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
