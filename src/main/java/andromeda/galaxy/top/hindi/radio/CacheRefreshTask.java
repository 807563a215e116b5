/*
 * Reconciles the cache service's per-URL entries for every playlist item with storage state,
 * network state and the audio service's playback state, then refreshes the list on the UI thread.
 * doInBackground walks the playlist once. It clears cached flags that can no longer be confirmed,
 * starts downloads for queued entries and writes streaming, playing or paused for the service's
 * current item. It returns whether anything was written. With no audio service bound, only the
 * cached-flag check runs. onPostExecute notifies the adapter only when that result is true and the
 * task was not cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
    /**
     * The activity whose playlist, services and list adapter the task reads and writes. Nothing in
     * this class assigns it, so it has to be set before execute or doInBackground throws a
     * NullPointerException.
     */
    Radio30913 radio;

    /**
     * Runs off the UI thread. It returns Boolean true when at least one cache entry was written,
     * otherwise false, including when the playlist or the cache service is missing.
     */
    protected final Object doInBackground(Object params[])
    {
        // Without either object there is nothing to reconcile, so the task reports no change.
        if(radio.playlist == null || radio.cacheService == null)
        {
            return new Boolean(false);
        }
        // Storage and network state are read once up front, so every item in one pass is judged
        // against the same snapshot.
        boolean storageAvailable = Settings.isStorageAvailable();
        boolean connected = NetworkUtils.isConnected();
        // Set by every write to the cache service below; onPostExecute refreshes the list only
        // when it ends true.
        boolean changed = false;
        if(radio.audioService != null)
        {
            // The service's current item counts only when it plays this same playlist. Otherwise
            // samePlaylist alone stops any entry from being treated as current.
            boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist)
                currentItem = radio.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();
            int count = radio.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the walk between items.
            // Writes already made stay in the cache service, but AsyncTask then calls the empty
            // onCancelled instead of onPostExecute, so no refresh happens.
            for(int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem item = radio.playlist.getItem(i);
                // Null slots in the playlist are skipped without touching the cache.
                if(item == null)
                    continue;
                String url = item.getUrl();
                // When the playlists differ, currentItem is the empty item.
                boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                if(radio.cacheService.containsKey(url))
                {
                    CacheItem cacheItem = radio.cacheService.getCacheItem(url);
                    // A cached entry is unmarked when storage is unavailable, or when it is available but isCached
                    // rejects its URL.
                    if(cacheItem.isCached() && (!storageAvailable || !Radio30913.isCached(radio, url)))
                    {
                        // Example: storage is unmounted and the entry is marked cached, so the
                        // flag is cleared and changed becomes true even if the file still exists.
                        radio.cacheService.putBoolean(url, false);
                        changed = true;
                    }
                    CacheState state = cacheItem.getState();
                    boolean startDownload;
                    // Queued entries start downloading only while connected. Live streams and
                    // non-cacheable items never download.
                    if(connected && state == CacheState.QUEUED)
                        startDownload = true;
                    else
                        startDownload = false;
                    if(startDownload)
                    {
                        // A queued entry that is live or not cacheable stays queued; nothing is
                        // written and changed is untouched.
                        if(item.isCacheable() && !item.getSource().isLive())
                            radio.cacheService.download(item.getUrl(), false, false);
                    } else
                    if(state == CacheState.PLAYING || state == CacheState.STREAMING)
                        if(!samePlaylist || !isCurrent)
                        {
                            // A playing or streaming mark left on an item that is not the
                            // service's current one is reset to STOPPED, for example after
                            // playback moved to another track.
                            radio.cacheService.putEntry(url, CacheState.STOPPED);
                            changed = true;
                        }
                }
                // The state writes below run whether or not the cache service already held this
                // URL, but only for the service's current item in the same playlist.
                if(!samePlaylist || !isCurrent)
                    continue;
                // Playing wins over paused, and isStreaming chooses between the two playing
                // states; the continue skips the paused check. changed is set even when the entry
                // already held that state, so while the current item plays every run refreshes the
                // list.
                if(radio.audioService.isPlaying())
                {
                    if(radio.audioService.isStreaming())
                    {
                        radio.cacheService.putEntry(url, CacheState.STREAMING);
                        changed = true;
                    } else
                    {
                        radio.cacheService.putEntry(url, CacheState.PLAYING);
                        changed = true;
                    }
                    continue;
                }
                // When the service is neither playing nor paused, the current item's entry keeps
                // whatever state the earlier steps left.
                if(radio.audioService.isPaused())
                {
                    radio.cacheService.putEntry(url, CacheState.PAUSED);
                    changed = true;
                }
            }

        } else
        {
            // With no audio service no item counts as current. Queued entries are not downloaded
            // and playing marks are not reset; only stale cached flags are cleared.
            int count = radio.playlist.size();
            int i = 0;
            for(; i < count && !isCancelled(); i++)
            {
                AudioItem item;
                if((item = radio.playlist.getItem(i)) == null)
                    continue;
                String url;
                if(radio.cacheService.containsKey(url = item.getUrl()))
                {
                    CacheItem cacheItem;
                    // The same cached-flag rule as in the bound branch: the flag is cleared when
                    // storage is missing or isCached rejects the URL.
                    if((cacheItem = radio.cacheService.getCacheItem(url)).isCached() && (!storageAvailable || !Radio30913.isCached(radio, url)))
                    {
                        radio.cacheService.putBoolean(url, false);
                        changed = true;
                    }
                }
            }

        }
        return new Boolean(changed);
    }

    /**
     * Left empty, so a cancelled run never notifies the adapter.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // Checked again on the UI thread. A run that returned false, such as one with no playlist,
        // causes no redraw.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter;
            // getListAdapter can return null before a list is attached; the cast requires any
            // adapter that is set to be a BaseAdapter.
            if((adapter = (BaseAdapter)radio.getListAdapter()) != null)
                adapter.notifyDataSetChanged();
        }
    }
}
