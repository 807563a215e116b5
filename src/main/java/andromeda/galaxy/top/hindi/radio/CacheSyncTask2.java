/*
 * Runs on a background thread and brings the cache service's per-URL entries for each playlist
 * item into line with storage, the network and the playback service. When anything changed, it
 * refreshes the owner's list on the UI thread. doInBackground walks the owner's playlist, writes
 * cached flags and states through the cache service, and returns a Boolean that onPostExecute
 * reads. The loop checks isCancelled before each item, and onPostExecute skips the refresh for a
 * cancelled task.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {

    // Brings the cache states of the playlist items in line with the player; returns whether any changed
    @Override
    protected final Object doInBackground(Object params[]) {
        // Set by every write to an entry, so one change anywhere in the playlist leads to a single
        // adapter refresh afterwards.
        boolean cacheRemoved = false;

        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage and network state are read once before the loop, so every item is judged
            // against the same snapshot.
            boolean storageAvailable = Settings.isStorageAvailable();
            boolean connected = NetworkUtils.isConnected();

            if (radio.audioService != null) {
                boolean playlistPlaying = radio.playlist.isSame(radio.audioService.getPlaylist());
                AudioItem currentItem = playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = radio.playlist.size();

                // Checking isCancelled in the loop condition stops the walk between items, and
                // entries already written stay written.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        String cacheKey = item.getUrl();
                        boolean bItemsEqual = AudioItem.isSame(item, currentItem);

                        if (radio.audioCacheService.containsKey(cacheKey)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(cacheKey);

                            // A cached flag is cleared when storage is unavailable or the owner no
                            // longer reports the key as cached. For example, with storage gone,
                            // every flagged item in the playlist is unflagged.
                            if (cacheItem.isCached() && (storageAvailable == false || !radio.isCached(cacheKey))) {
                                radio.audioCacheService.putBoolean(cacheKey, false);
                                cacheRemoved = true;
                            }

                            CacheState cacheState = cacheItem.getState();

                            // A queued entry is sent for download only while connected, and only
                            // for an item that is downloadable and not local.
                            if (connected && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isLocal()) {
                                    radio.audioCacheService.download(item.getUrl(), false, false);
                                }
                            }
                            else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                                    (!playlistPlaying || !bItemsEqual)) {
                                // An entry still marked playing or streaming is reset to stopped
                                // once it is not the current item of the service's playlist.
                                radio.audioCacheService.putEntry(cacheKey, CacheState.STOPPED);
                                cacheRemoved = true;
                            }
                        }

                        // For the current item the stopped reset above never fires, so its entry
                        // ends up streaming, playing or paused. This write runs even when the key
                        // was not yet in the cache service. If the service is neither playing nor
                        // paused, the entry is left as it was.
                        if (playlistPlaying && bItemsEqual) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putEntry(cacheKey, CacheState.STREAMING);
                                    cacheRemoved = true;
                                }
                                else {
                                    radio.audioCacheService.putEntry(cacheKey, CacheState.PLAYING);
                                    cacheRemoved = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putEntry(cacheKey, CacheState.PAUSED);
                                cacheRemoved = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no playback service bound, no item can be current, so only the cached flags
                // are checked.
                int playlistSize = radio.playlist.size();

                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        String cacheKey = item.getUrl();

                        if (radio.audioCacheService.containsKey(cacheKey)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(cacheKey);

                            if (cacheItem.isCached() && (storageAvailable == false || radio.isCached(cacheKey) == false)) {
                                radio.audioCacheService.putBoolean(cacheKey, false);
                                cacheRemoved = true;
                            }
                        }
                    }
                }
            }
        }

        // The flag is boxed because the task uses raw Object types for its result.
        return new Boolean(cacheRemoved);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;

        // The list is redrawn only when an entry was written, so an unchanged playlist does not
        // rebuild its rows.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    Radio30922 radio;
}
