/*
 * Brings the audio cache entries in line with the playlist on a background thread. Per item it
 * clears the cached flag when storage is unavailable or isCached says no. While connected it
 * starts downloads for queued entries, and it records the current item's playback state. The
 * boolean result tells onPostExecute whether to refresh the list adapter. The radio field has to
 * be assigned before execute, as every step dereferences it.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask30886 extends AsyncTask {

    /**
     * Owning activity; no constructor sets it, so it must be assigned by the caller before the
     * task starts.
     */
    Radio30886 radio;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed;

        // A missing playlist or cache service leaves everything untouched and yields false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean storageAvailable = Settings.isStorageAvailable();
            boolean connected = NetworkUtils.isConnected();

            // With no playback service bound, only the cached-flag cleanup in the else branch
            // runs; downloads and state entries are skipped.
            if (radio.audioService != null) {
                // When the service is playing another playlist, AudioItem.empty() is used as the
                // current item.
                boolean isPlaylistPlaying = radio.playlist.isSameAs(radio.audioService.getPlaylist());

                AudioItem currentAudioItem = isPlaylistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();

                int playlistCount = radio.playlist.size();
                changed = false;
                // The loop re-checks isCancelled each pass, so cancellation ends it early and the
                // flag so far is returned.
                for (int index = 0; index < playlistCount && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    // Null items are skipped; the item URL serves as the cache key.
                    if (item == null) {
                        continue;
                    }

                    String cacheName = item.getUrl();
                    boolean isCurrentItem = AudioItem.isSameItem(item, currentAudioItem);

                    if (radio.audioCacheService.containsKey(cacheName)) {
                        CacheItem cacheItem = radio.audioCacheService.getCacheItem(cacheName);
                        if (cacheItem.isCached()) {
                            // A cached copy is dropped when caching is off, or when isCached
                            // is false for that name.
                            boolean removeCache = !storageAvailable || !radio.isCached(cacheName);
                            if (removeCache) {
                                radio.audioCacheService.putBoolean(cacheName, false);
                                changed = true;
                            }
                        }

                        CacheState cacheState = cacheItem.getState();
                        // Downloads start only for queued entries while connected, and only for
                        // cacheable, non-local items; otherwise the entry stays queued.
                        if (connected && cacheState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.isLocal()) {
                                radio.audioCacheService.download(item.getUrl(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // A PLAYING or STREAMING entry that is not the current item of the
                            // playing playlist goes back to STOPPED.
                            if (!isPlaylistPlaying || !isCurrentItem) {
                                radio.audioCacheService.putEntry(cacheName, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The current item is set to STREAMING, PLAYING or PAUSED by the service
                    // state, marking changed even when the state is unchanged. This happens
                    // whether or not the key was present; a service that is neither playing nor
                    // paused writes nothing.
                    if (isPlaylistPlaying && isCurrentItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.putEntry(cacheName, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.putEntry(cacheName, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.putEntry(cacheName, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                int playlistCount = radio.playlist.size();
                changed = false;
                for (int index = 0; index < playlistCount && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }

                    String cacheName = item.getUrl();
                    if (radio.audioCacheService.containsKey(cacheName) && radio.audioCacheService.getCacheItem(cacheName).isCached()) {
                        boolean removeCache = !storageAvailable || !radio.isCached(cacheName);
                        if (removeCache) {
                            radio.audioCacheService.putBoolean(cacheName, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }

        // Boxed result handed to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is refreshed only if the task was not cancelled and some entry changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Nothing to do.
    }
}
