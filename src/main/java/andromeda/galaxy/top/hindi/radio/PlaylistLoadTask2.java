/*
 * Runs in the background over a Radio30891 playlist and reconciles each item's audio cache entry
 * with storage, connectivity and the audio service. A cached flag is cleared unless both
 * Settings.isStorageAvailable and radio.isCachedLocally hold. Queued remote, non-stream items are
 * downloaded while NetworkUtils reports a connection. PLAYING or STREAMING entries other than the
 * service's current item become STOPPED, and that current item gets STREAMING, PLAYING or PAUSED.
 * The returned Boolean tells onPostExecute whether to call notifyDataSetChanged on the list
 * adapter.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoadTask2 extends AsyncTask {
    /**
     * Read on the background thread and again in onPostExecute, so it must be set before execute.
     */
    Radio30891 radio;

    @Override
    protected final Object doInBackground(Object[] myParameters) {
        boolean hasChanged = false;
        
        // Nothing to update without a playlist and a cache service
        boolean playlistExists = (radio.playlist != null);
        boolean cacheServiceExists = (radio.audioCacheService != null);
        
        if (!playlistExists || !cacheServiceExists) {
            // Returning false makes onPostExecute do nothing.
            return new Boolean(hasChanged);
        }

        boolean networkAvailable = Settings.isStorageAvailable();
        // Both values stay fixed for the whole scan, so a change during it is only seen on the
        // next run.
        boolean wifiAvailable = NetworkUtils.isConnected();

        // Sync cache states with the audio service
        if (radio.audioService != null) {
            boolean currentlyPlaying = radio.playlist.isSameAs(
                radio.audioService.getPlaylist());
            // activeItem is only compared where currentlyPlaying is also required, so its value
            // while another playlist plays does not affect the result.
            AudioItem activeItem = currentlyPlaying ?
                radio.audioService.getCurrentItem() : AudioItem.empty();

            int totalItems = radio.playlist.size();
            // A cancel request stops the loop before the next item.
            for (int idx = 0; idx < totalItems && !isCancelled(); idx++) {
                AudioItem currentItem = radio.playlist.getItem(idx);
                if (currentItem == null) {
                    continue;
                }

                String itemLink = currentItem.getUrl();
                boolean isActiveItem = AudioItem.isSame(currentItem, activeItem);

                // Clear cached flags whose file is gone
                if (radio.audioCacheService.containsKey(itemLink)) {
                    // getCacheItem is only called for keys the service already holds; items
                    // without an entry get only the active-item step below.
                    CacheItem itemData = radio.audioCacheService.getCacheItem(itemLink);
                    
                    if (itemData.isCached()) {
                        // A cached flag survives only while storage is available and the cached
                        // file still exists.
                        boolean shouldKeepItem = 
                            networkAvailable && radio.isCachedLocally(itemLink);
                        if (!shouldKeepItem) {
                            radio.audioCacheService.putBoolean(itemLink, false);
                            hasChanged = true;
                        }
                    }

                    // Handle different cache states
                    CacheState currentState = itemData.getState();
                    // Offline, a QUEUED entry falls into neither branch and stays queued for a
                    // later run.
                    if (wifiAvailable && currentState == CacheState.QUEUED) {
                        if (currentItem.isRemote() && !currentItem.getFormat().isStream()) {
                            // Example: a remote file item in QUEUED while connected starts
                            // downloading, while a stream-format item stays queued.
                            radio.audioCacheService.download(
                                currentItem.getUrl(), false, false);
                        }
                    }
                    else if (currentState == CacheState.PLAYING ||
                            currentState == CacheState.STREAMING) {
                        // Any entry marked PLAYING or STREAMING that is not the service's current
                        // item in this playlist is reset to STOPPED.
                        if (!currentlyPlaying || !isActiveItem) {
                            radio.audioCacheService.putEntry(
                                itemLink, CacheState.STOPPED);
                            hasChanged = true;
                        }
                    }
                }

                // Handle active playing item
                if (currentlyPlaying && isActiveItem) {
                    // Runs after the stop step, so the active item's entry is rewritten and
                    // hasChanged is set on every run while it plays or is paused; an active item
                    // that is neither keeps its entry.
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.putEntry(
                                itemLink, CacheState.STREAMING);
                            hasChanged = true;
                        }
                        else {
                            radio.audioCacheService.putEntry(
                                itemLink, CacheState.PLAYING);
                            hasChanged = true;
                        }
                    }
                    else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.putEntry(
                            itemLink, CacheState.PAUSED);
                        hasChanged = true;
                    }
                }
            }
        }
        else {
            // Only cleanup when no service is available
            int itemTotal = radio.playlist.size();
            // With no audio service nothing counts as active, so only the cached flag rule is
            // applied.
            for (int position = 0; position < itemTotal && !isCancelled(); position++) {
                AudioItem audioItem = radio.playlist.getItem(position);
                if (audioItem == null) {
                    continue;
                }

                String cacheLink = audioItem.getUrl();
                if (radio.audioCacheService.containsKey(cacheLink)) {
                    CacheItem item = radio.audioCacheService.getCacheItem(cacheLink);
                    if (item.isCached()) {
                        boolean shouldKeep =
                            networkAvailable &&
                            radio.isCachedLocally(cacheLink);
                        if (!shouldKeep) {
                            radio.audioCacheService.putBoolean(cacheLink, false);
                            hasChanged = true;
                        }
                    }
                }
            }
        }

        return new Boolean(hasChanged);
    }

    @Override
    protected final void onCancelled() {
        // Empty implementation - no cleanup needed
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updateRequired = (Boolean)result;
        // The refresh happens only when the task was not cancelled and at least one entry changed.
        if (!isCancelled() && updateRequired.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
