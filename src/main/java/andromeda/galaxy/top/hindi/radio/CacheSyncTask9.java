/*
 * Runs on a background thread to walk the playlist of a Radio30898 activity and align each item's
 * audio cache entry with storage, network and playback state. doInBackground returns true when it
 * wrote any entry, and onPostExecute then refreshes the list adapter so the rows redraw. With a
 * playback service it also starts downloads for queued entries, sets stale playing or streaming
 * entries to stopped, and marks the current item as streaming, playing or paused. Without a
 * playback service it only deactivates cached entries.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask9 extends AsyncTask<Void, Void, Boolean> {
    Radio30898 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // Only writes that can change a row set this flag; starting a download leaves it as it is.
        boolean changed = false;
        // With no playlist or no cache service, nothing is read and the task returns false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage and network are each checked once per run, so a change during the loop is
            // not seen until the next run.
            boolean storageAvailable = Settings.isStorageAvailable();
            boolean connected = NetworkUtils.isConnected();
            if (radio.audioService != null) {
                // A current item counts only when the service is playing this same playlist;
                // otherwise playingItem is the empty item, and the marking step below is skipped
                // because isCurrentPlaylist is false.
                boolean isCurrentPlaylist = radio.playlist.isSame(radio.audioService.getPlaylist());
                AudioItem playingItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // count is read once, and the loop ends early as soon as the task is cancelled.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        // Cache entries are keyed by the item's URL, and null playlist slots are
                        // skipped.
                        String key = item.getUrl();
                        boolean isPlayingItem = AudioItem.isSame(item, playingItem);
                        if (radio.audioCacheService.containsKey(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);
                            if (cacheItem.isCached()) {
                                // Active entries are deactivated unless storage is available and
                                // the key is still in use.
                                boolean inUse = storageAvailable && radio.isCached(key);
                                if (!inUse) {
                                    radio.audioCacheService.putBoolean(key, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Downloads start only for queued entries, while connected, for
                            // cacheable items from a non-local source. This does not set changed.
                            if (connected && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isLocal()) {
                                    radio.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: the service moves from item 2 to item 3, so item 2's
                                // leftover PLAYING entry becomes STOPPED here, and item 3 is
                                // marked by the step below.
                                if (!isCurrentPlaylist || !isPlayingItem) {
                                    radio.audioCacheService.putEntry(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This step runs even when containsKey was false for the key. Playing
                        // takes priority over paused, streaming decides between STREAMING and
                        // PLAYING, and a service that is neither playing nor paused writes
                        // nothing.
                        if (isCurrentPlaylist && isPlayingItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putEntry(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.putEntry(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putEntry(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service no item can be current, so only the cached-flag check
                // runs and no download starts.
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUrl();
                        if (radio.audioCacheService.containsKey(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);
                            if (cacheItem.isCached()) {
                                boolean inUse = storageAvailable && radio.isCached(key);
                                if (!inUse) {
                                    radio.audioCacheService.putBoolean(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // result is the boxed value from doInBackground and is never null here; a cancelled task
        // or a run with no writes skips the redraw.
        if (!isCancelled() && result.booleanValue()) {
            // The adapter is cast to BaseAdapter for notifyDataSetChanged, and a null adapter is
            // skipped.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
